/*
 * Returns true only for codes 140 through 144 inclusive, and false for every other code.
 */
package com.dorrezo.hermes.util;

public final class SpecialCodes {
  
  public static boolean isSpecialCode(int code) {
    boolean result=false;
    switch(code) {
    case 140:
    case 141:
    case 142:
    case 143:
    case 144:
      result=true;
      break;
    default:
      result=false;
    }
    return result;
  }
}
