package com.dorrezo.hermes.viewer.model;

import java.io.IOException;

class DispositionParser{
	
	private String filename;
	private long size;
	final MessageData owner;
	
	public DispositionParser(MessageData owner, String po) throws IOException{
		 this.owner = owner;
		 // init value
		 size = 0;
		 filename = null;
		 
		 // Spaces outside quotes are dropped from both strings. Searching uses the lower-case copy and extraction
		 // uses the original, so the file name keeps its case.
		 String line = stripUnquotedSpaces(po);
		 String source = line.toLowerCase();
		 // hunting for the position
		 int i = source.indexOf(";");
		 // The text before the first ';' must be exactly "attachment". An inline disposition, or
		 // one with no ';', throws.
		 if(i != -1){
			 String tmp = source.substring(0, i);
			 if(!tmp.equals("attachment")){
				 throw new IOException("attachment not match");
			 }
		 }else{
			 throw new IOException("end reached"); 
		 }
		 
		 // search filename
		 int j = source.indexOf("filename=\"", i);
		 int k = source.indexOf("\"", j +  "filename=\"".length());
		 if(j != -1 && k != -1){
			 j += "filename=\"".length();
			 filename = line.substring(j, k);
		 }
		 
		 // search size
		 j = source.indexOf("size=");
		 k = source.indexOf(";", j + "size=".length());
		 if(k == -1){
			 k = source.length();
		 }
		 if(j != -1 && k != -1){
			 j += "size=".length();
			 size = Long.valueOf(line.substring(j, k));
		 }
	 }
	
    private static String stripUnquotedSpaces(String s){
   	 StringBuilder sb = new StringBuilder();
   	 boolean quoted = false;
   	 for(char c : s.toCharArray()){
   		 if(c == '"') quoted = !quoted;
   		 if(c != ' ' || quoted) sb.append(c);
   	 }
   	 return sb.toString();
    }
    
    // get filename
    public String getFilename(){
   	 // A missing filename falls back to "TEMP_", so callers never receive null.
   	 return filename == null ? "TEMP_" : filename;
    }
    
    // get size
    public long getSize(){
   	 return size;
    }
}
