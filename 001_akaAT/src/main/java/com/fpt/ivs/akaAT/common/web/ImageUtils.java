/*
 * Searches image files with the SikuliX Finder for a second image, for text, or for a second image
 * at 0.99 similarity. Each method returns true once the finder reports a match and false
 * otherwise; finder errors are thrown to the caller.
 */
package com.fpt.ivs.akaAT.common.web;

import org.sikuli.script.Finder;
import org.sikuli.script.Pattern;

public class ImageUtils {

	public boolean findImage (String imagePathSource, String imagePathToFind) throws Exception {
	      boolean result = false;
	    
	      Finder f = new Finder(imagePathSource);
	      f.find(imagePathToFind);
	      while (f.hasNext()) {
	    	  result = true;
	          f.next();
	          f.destroy();
	      }
	      return result;
    }
	
	public boolean findTextInImage (String imagePathSource, String textToFind) throws Exception {
	      boolean result = false;
	    
	      Finder f = new Finder(imagePathSource);
	      f.findText(textToFind);
	      while (f.hasNext()) {
	    	  result = true;
	          f.next();
	          f.destroy();
	      }
	      return result;
   }
	
	public boolean compareImages (String imagePathSource, String imagePathToCompare) throws Exception {
	      boolean result = false;
	    
	      Pattern imagepattern = new Pattern(imagePathToCompare);
	      // Regions scoring below 0.99 similarity do not count as matches, so only near-identical
	      // areas make compareImages return true.
	      imagepattern.similar((float) 0.99);
	    
	      Finder f = new Finder(imagePathSource);
	      f.find(imagepattern);
	      while (f.hasNext()) {
	    	  result = true;
	          f.next();
	          f.destroy();
	      }
	      return result;
}
}
