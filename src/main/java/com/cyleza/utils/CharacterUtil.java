/*
 * Truncation helpers that leave null and short strings unchanged.
 */
package com.cyleza.utils;

public class CharacterUtil {
	
	public static String substring(String character, int length){
		
		if (character != null) {
			if (character.length() > length) {
				return character.substring(0, length);
			}
		}
		return character;
	}
	
	/**
	 * Example: an 11-character string keeps its first 9 characters plus "...", giving 12
	 * characters.
	 */
	public static String subStringWithLen9(String character){
		
		if (character != null) {
			if (character.length() > 9) {
				return character.substring(0, 9)+"...";
			}
		}
		return character;
	}

}
