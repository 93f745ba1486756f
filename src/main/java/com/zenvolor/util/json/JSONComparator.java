package com.zenvolor.util.json;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.zenvolor.util.json.JSONDifference.JSONDifferenceType;

/**
 * Class for comparing {@link JSONObject}s and {@link JSONArray}s.
 * 
 * In contrast to comparing the String representations of JSON-objects this class
 * offers several advantages:<br>
 * a) The order of keys does not matter.<br>
 * b) Returns differences in a more comprehensive way than comparing two strings.<br>
 */
public class JSONComparator {

	private static final Logger LOGGER = LoggerFactory.getLogger(JSONComparator.class);
	
	//When comparing numbers. If both numbers are different but the difference is less than EPSILON, they are considered equal.
    private static final double EPSILON = 0.00001;
	
	
	/**
	 * Returns the first difference between two JSONObjects. If there is no difference, returns null.
	 * @param base Original JSONObject
	 * @param other JSONObject to compare with.
	 */
	public static JSONDifference getFirstDifference(JSONObject base, JSONObject other) {
		List<JSONDifference> diffs = getDifferences(base, other, new HashSet<JSONDifferenceType>(), true);
		return diffs.isEmpty() ? null : diffs.get(0);
	}
	
	/**
	 * Tests the first difference between two JSONObjects. If there is no difference, returns null.
	 * This version allows to ignore certain types of differences.
	 * @param base Original JSONObject
	 * @param other JSONObject to compare with.
	 * @param types Difference types to disregard.
	 */
	public static JSONDifference getFirstDifferenceIgnoringDiffTypes(JSONObject base, JSONObject other, 
	            JSONDifferenceType ...types) {
		List<JSONDifference> diffs = getDifferences(base, other, new HashSet<JSONDifferenceType>(Arrays.asList(types)), true);
		return diffs.isEmpty() ? null : diffs.get(0);
	}
	
	/**
	 * Returns the first difference between two JSONArrays. If there is no difference, returns null.
	 * @param base Original JSONArray
	 * @param other JSONArray to compare with.
	 */
	public static JSONDifference getFirstDifference(JSONArray base, JSONArray other) {
		List<JSONDifference> diffs = getDifferences(base, other, new HashSet<JSONDifferenceType>(), true);
		return diffs.isEmpty() ? null : diffs.get(0);
	}

	/**
	 * Tests the first difference between two JSONArrays. If there is no difference, returns null.
	 * This version allows to ignore certain types of differences.
	 * @param base Original JSONArray
	 * @param other JSONArray to compare with.
	 * @param types Difference types to disregard.
	 */
	public static JSONDifference getFirstDifferenceIgnoringDiffTypes(JSONArray base, JSONArray other, 
	            JSONDifferenceType ...types) {
		List<JSONDifference> diffs = getDifferences(base, other, new HashSet<JSONDifferenceType>(Arrays.asList(types)), true);
		return diffs.isEmpty() ? null : diffs.get(0);
	}
	
	/**
	 * Returns all differences between two JSONObjects. If there are no differences, returns an empty list.
	 * @param base Original JSONObject
	 * @param other JSONObject to compare with.
	 */
	public static List<JSONDifference> getAllDifferences(JSONObject base, JSONObject other) {
		return getDifferences(base, other, new HashSet<JSONDifferenceType>(), false);
	}
	
	/**
	 * Tests the all differences between two JSONObjects. If there are no differences, returns an empty list.
	 * This version allows to ignore certain types of differences.
	 * @param base Original JSONObject
	 * @param other JSONObject to compare with.
	 * @param types Difference types to disregard.
	 */
	public static List<JSONDifference> getAllDifferencesIgnoringDiffTypes(JSONObject base, JSONObject other, 
	            JSONDifferenceType ...types) {
		return getDifferences(base, other, new HashSet<JSONDifferenceType>(Arrays.asList(types)), false);
	}
	
	/**
	 * Returns all differences between two JSONArrays. If there are no differences, returns an empty list.
	 * @param base Original JSONArray
	 * @param other JSONArray to compare with.
	 */
	public static List<JSONDifference> getAllDifferences(JSONArray base, JSONArray other) {
		return getDifferences(base, other, new HashSet<JSONDifferenceType>(), false);
	}

	/**
	 * Tests all differences between two JSONArrays. If there are no differences, returns an empty list.
     * This version allows to ignore certain types of differences.
	 * @param base Original JSONArray
	 * @param other JSONArray to compare with.
	 * @param types Difference types to disregard.
	 */
	public static List<JSONDifference> getAllDifferencesIgnoringDiffTypes(JSONArray base, JSONArray other, 
	            JSONDifferenceType ...types) {
		return getDifferences(base, other, new HashSet<JSONDifferenceType>(Arrays.asList(types)), false);
	}
	
	/**
	 * Returns a String describing all diffs. 
	 */
	public static String getDifferencesAsString(List<JSONDifference> diffs) {
	    StringBuilder stringBuilder = new StringBuilder("Original JSON ('base') and JSON of parsed " + 
	            "diagram ('other') have ").append(diffs.size()).append(" differences:\n");
        
        for(JSONDifference diff : diffs) {
            stringBuilder.append("  - ").append(diff.getMessage()).append("\n");
        }
        return stringBuilder.toString();
	}
	
	private static List<JSONDifference> getDifferences(JSONObject base, JSONObject other, 
	        Set<JSONDifferenceType> ignores, boolean onlyFirst) {
		List<JSONDifference> diffs = new LinkedList<JSONDifference>();
		
		// Equal objects?
		if(base.equals(other)) {
			return diffs;
		}
		
		String[] arr1 = JSONObject.getNames(base);
		String[] arr2 = JSONObject.getNames(other);
		
		// Both have no keys?
		if(arr1 == null && arr2 == null) {
			return diffs;
		}
		
		// One has no keys?
		if(arr1 == null) {
			arr1 = new String[0];
		}
		if(arr2 == null) {
			arr2 = new String[0];
		}
		
		// 1.) Same number of properties (= keys/values)?
		if( (! ignores.contains(JSONDifferenceType.NUM_PROPERTIES)) && arr1.length != arr2.length) {
			// Counts are reported as strings, for example "3" and "4", in base-then-other order.
			diffs.add(JSONDifference.newDiff(JSONDifferenceType.NUM_PROPERTIES, String.valueOf(arr1.length), String.valueOf(arr2.length)));
			
			if(onlyFirst) {
				return diffs;
			}
		}
		
		// Sorted sets make the key walk, and so the order of reported differences, independent of
		// the objects' key order.
		SortedSet<String> names1 = new TreeSet<String>(Arrays.asList(arr1));
		SortedSet<String> names2 = new TreeSet<String>(Arrays.asList(arr2));
		
		// For each key of the first JSONObject
		for(String baseName : names1) {
			
			/*
			 * Check keys
			 */ 
			
			// a) Check that each key is also in the second JSONObject
			if(! names2.contains(baseName)) {
				if(! ignores.contains(JSONDifferenceType.MISSING_PROPERTY)) {
					diffs.add(JSONDifference.newDiff(JSONDifferenceType.MISSING_PROPERTY, baseName, baseName));
					if(onlyFirst) {
						return diffs;
					}
				}
				// A missing key has no value to compare, so skip to the next key even when this
				// difference type is ignored.
				continue;
			} else {
				// Remove name so that we know which names are in the second JSONObject but not in the first
				names2.remove(baseName);
			}
			
			/*
			 * Check current key's values
			 */
			
			Object prop1;
			try {
				prop1 = base.get(baseName);
			} catch (JSONException e) {
				LOGGER.error(e.getLocalizedMessage(), e);
				// The numbers 1 and 2 tell which of the two objects failed to yield the value; the
				// comparison stops at the first such failure.
				diffs.add(JSONDifference.newExceptionDiff(1, e.getLocalizedMessage()));
				return diffs;
			}
			Object prop2;
			try {
				prop2 = other.get(baseName);
			} catch (JSONException e) {
				LOGGER.error(e.getLocalizedMessage(), e);
				diffs.add(JSONDifference.newExceptionDiff(2, e.getLocalizedMessage()));
				return diffs;
			}
			
			// b) Check that both values have the same type and otherwise are the same
			List<JSONDifference> propDiffs = comparePropertyValues(prop1, prop2, ignores, onlyFirst);
			for(JSONDifference diff : propDiffs) {
				// Builds the path to the difference from the innermost value outward, one parent
				// key per nesting level.
				diff.addParentObject(baseName, baseName);
				diffs.add(diff);
			}
			if(onlyFirst) {
				// Check whether there had been some diffs :
				if(! diffs.isEmpty()) {
					return diffs;
				}
			}
		}
		
		// c) Each remaining name in the second JSONObject has not been removed and is thus missing in the first one
		if(! ignores.contains(JSONDifferenceType.ADDITIONAL_PROPERTY)) {
			// These are added after the onlyFirst checks, so with onlyFirst they can still be
			// returned when no earlier difference was found.
			for(String additionalName : names2) {
				diffs.add(JSONDifference.newDiff(JSONDifferenceType.ADDITIONAL_PROPERTY, additionalName, additionalName));
			}
		}

		return diffs;
	}
	
	private static List<JSONDifference> getDifferences(JSONArray base, JSONArray other, 
	        Set<JSONDifferenceType> ignores, boolean onlyFirst) {
		List<JSONDifference> diffs = new LinkedList<JSONDifference>();
		
		// Both arrays null
		if(base == null && other == null) {
			return diffs;
		}
		
		// Same number of array values?
		if(base != null && other != null && base.length() == other.length()) {
			
			// Equal arrays?
			if(base.equals(other)) {
				return diffs;
			}
			
			// For each value of the first JSON array
			valuesLoop:
			for(int i = 0; i < base.length(); ++i) {
				
				/*
				 * Check current values of the arrays
				 */
				
				Object prop1;
				Object prop2;
				try {
					prop1 = base.get(i);
					prop2 = other.get(i);
				} catch (JSONException e) {
					// Unlike the object case, a failed read here aborts the whole comparison
					// instead of being reported as a difference.
					throw new RuntimeException("Couldn't get value from array", e);
				}
				
				// Check that both values have the same type and otherwise are the same
				List<JSONDifference> propDiffs = comparePropertyValues(prop1, prop2, ignores, onlyFirst);
				for(JSONDifference diff : propDiffs) {
					// Records the index on both sides; elements are matched by position, so
					// reordered arrays show differences.
					diff.addParentArray(i, i);
					diffs.add(diff);
				}
				if(onlyFirst) {
					// Check whether there had been some diffs :
					if(! diffs.isEmpty()) {
						break valuesLoop;
					}
				}
			}
			
		} else if(! ignores.contains(JSONDifferenceType.NUM_ARRAY_VALUES)) {
			// Different number of array values
			diffs.add(JSONDifference.newDiff(JSONDifferenceType.NUM_ARRAY_VALUES, String.valueOf(base != null ? base.length() : 0), String.valueOf(other != null ? other.length() : 0)));
		}

		return diffs;
	}
	
	private static List<JSONDifference> comparePropertyValues(Object prop1, Object prop2, 
	        Set<JSONDifferenceType> ignores, boolean onlyFirst) {
		// Both JSONObjects?
		if(prop1 instanceof JSONObject && prop2 instanceof JSONObject) {
			// Nested objects and arrays recurse with the same ignores and onlyFirst settings.
			return getDifferences((JSONObject) prop1, (JSONObject) prop2, ignores, onlyFirst);
		}
		// Both JSONArrays?
		else if(prop1 instanceof JSONArray && prop2 instanceof JSONArray) {
			return getDifferences((JSONArray) prop1, (JSONArray) prop2, ignores, onlyFirst);
		}
		// Different types?
		else if(! ignores.contains(JSONDifferenceType.VALUE_TYPES)
		        && ! prop1.getClass().equals(prop2.getClass())) {
				
			// Numbers of different classes but with (nearly) equal values count as equal
			if(areEqualNumbers(prop1, prop2)) {
				return Collections.emptyList();
			}
			
			List<JSONDifference> diffs = new LinkedList<JSONDifference>();
			diffs.add(JSONDifference.newDiff(JSONDifferenceType.VALUE_TYPES, prop1.getClass().getName(), prop2.getClass().getName()));
			return diffs;
		}
		// Values not equal (and we do not disregard differences)?
		else if( (! ignores.contains(JSONDifferenceType.VALUES)) && ! prop1.equals(prop2)) {
			// Nearly equal numbers and colors differing only in case count as equal
			if(areEqualNumbers(prop1, prop2) || areEqualColors(prop1, prop2)) {
				return Collections.emptyList();
			}
			
			List<JSONDifference> diffs = new LinkedList<JSONDifference>();
			// The values are reported as their toString forms.
			diffs.add(JSONDifference.newDiff(JSONDifferenceType.VALUES, prop1.toString(), prop2.toString()));
			return diffs;
		} else {
			// No difference
			return Collections.emptyList();
		}
	}
	
	private static boolean areEqualColors(Object prop1, Object prop2) {
	    if(prop1 == null || prop2 == null) {
	        return false;
	    }
	    
	    String string1 = prop1.toString();
	    String string2 = prop2.toString();
	    
	    // Both strings must start with "#"; ordinary strings differing only in case still count as
	    // different.
	    return string1.startsWith("#") && string2.startsWith("#") && string1.equalsIgnoreCase(string2); 
    }

    private static boolean areEqualNumbers(Object prop1, Object prop2) {
		if(prop1 instanceof Number && prop2 instanceof Number) {
			// Is the first value within EPSILON of the second?
			double num1 = ((Number)prop1).doubleValue();
			double num2 = ((Number)prop2).doubleValue();
			// Strict bounds: values exactly EPSILON apart are unequal. For example 1.0 and
			// 1.000009 match, 1.0 and 1.00002 do not. Comparison is in double, so large longs can
			// lose precision.
			return num1 < (num2 + JSONComparator.EPSILON) 
			        && num1 > (num2 - JSONComparator.EPSILON);
		} else {
			// one is not a number
			return false;
		}
		
	}
}
