package com.zenvolor.util.property.meta;

import com.zenvolor.util.EnumUtil;

/**
 * Enumeration containing possible semantic types for diagram elements of stencil sets.
 *
 */
public enum SemanticType {

   /**
    * Labels are the lowercase JSON names returned by toString.
    */
   TITLE("title"),
   DESCRIPTION("description"),
   ATTACHMENTS("attachments");

   /**
    * Parsing is delegated to EnumUtil.
    */
   public static SemanticType fromString(String typeString) {
      return EnumUtil.fromString(SemanticType.class, typeString);
   }

   private String label;

   private SemanticType(String label) {
      this.label = label;
   }

   public String toString() {
      return this.label;
   }

}
