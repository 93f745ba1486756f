/*
 * Runs three library helpers on hard-coded input and prints each result to standard output instead
 * of asserting. A localized property name is split into base name and Locale, two JSON objects are
 * diffed and the differences printed as one block, and a string with XML special characters is
 * escaped.
 */
package com.zenvolor.util.example;

import com.zenvolor.util.LocaleUtil;
import com.zenvolor.util.formatting.StringUtil;
import com.zenvolor.util.json.JSONComparator;
import com.zenvolor.util.json.JSONDifference;
import com.zenvolor.util.tuple.Pair;

import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Short example: calls a few jobs of the library on input it writes itself and prints the results.
 */
public class Example {

    public static void main(String[] args) throws Exception {
        Pair<String, Locale> split = LocaleUtil.splitLocalizedPropertyName("title_de_CH");
        System.out.println("splitLocalizedPropertyName(\"title_de_CH\"): name=" + split.getLeft()
                + ", locale=" + split.getRight());

        // The objects differ in name and in the nested qty. The colour strings differ only in
        // letter case, which JSONComparatorTest shows is not reported.
        JSONObject base = new JSONObject("{\"name\":\"Order\",\"items\":[{\"qty\":1}],\"color\":\"#FFAA00\"}");
        JSONObject other = new JSONObject("{\"name\":\"Order 2\",\"items\":[{\"qty\":2}],\"color\":\"#ffaa00\"}");
        List<JSONDifference> differences = JSONComparator.getAllDifferences(base, other);
        // print, not println, because the returned text already ends each difference line with a
        // newline.
        System.out.print(JSONComparator.getDifferencesAsString(differences));

        System.out.println("escapeXml(\"a<b & c\"): " + StringUtil.escapeXml("a<b & c"));
    }
}
