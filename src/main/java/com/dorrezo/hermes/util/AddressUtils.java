/*
 * Extracts an email address or display name from an address string, falling back to delimiter
 * slicing and then to the whole input, and formats a name together with an address.
 */
package com.dorrezo.hermes.util;

import com.dorrezo.hermes.Address;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AddressUtils {
  
  public static String extractEmail(String src) {
    String result=null;
    Pattern pattern=Pattern.compile("(([.a-zA-Z_0-9]+)@([a-zA-Z_0-9]+)((\\.[a-zA-Z_0-9]+)*))");
    Matcher matcher=pattern.matcher(src);
    if(matcher.find()) {
      result=matcher.group();
    } else {
      try {
        int start=src.indexOf('<');
        int end=src.lastIndexOf('>');
        result=src.substring(start+1,end);
      }
      catch(Exception e) {
        result=src;
      }
    }
    return result;
  }
  
  public static String extractDisplayName(String src) {
    String result=null;
    try {
      Address[] addresses=Address.parse(src);
      if(addresses!=null&&addresses.length>0) {
        result=addresses[0].getPersonal();
      } else {
        // With no double quote, both indexes are -1, substring throws, and the catch returns the
        // input unchanged.
        int start=src.indexOf('"');
        int end=src.lastIndexOf('"');
        result=src.substring(start+1,end);
      }
    }
    catch(Exception e) {
      result=src;
    }
    return result;
  }
  public static String formatAddress(String name,String emailAddress) {
    String result=null;
    if(name!=null) {
      // Example: "Doe, Jane" contains a comma and becomes "\"Doe, Jane\" <addr>"; an empty,
      // non-null name gives " <addr>".
      if(name.matches(".*[\\(\\)<>@,;:\\\\\".\\[\\]].*")) {
        result=ProviderUtils.quoteIfNeeded(name)+" <"+emailAddress+'>';
      } else {
        result=name+" <"+emailAddress+'>';
      }
    } else {
      result=emailAddress;
    }
    return result;
  }
}
