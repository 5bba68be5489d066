package com.velbelor.mprtrial;

import java.util.Locale;

// A trial build is recognized by "TRIAL" in its package name.
public class Trial{
	/**
	 * Case-insensitive check using Locale.US so locale-specific upper-casing cannot change the
	 * match; a null name yields false via the catch.
	 */
	public static boolean isTrial(String packageName){
		try{
			if(packageName.toUpperCase(Locale.US).contains("TRIAL")){
				return true;
			}else{
				return false;
			}
		}catch(Exception e){
			return false;
		}
	}
	
	// trial period length in milliseconds
	private final static long numDays = 14l;
	/**
	 * 86,400,000 ms per day, so 14 days is 1,209,600,000 ms; the long suffixes keep the product
	 * from overflowing int.
	 */
	private final static long millisPerDay = 24l*3600l*1000l;
	public static long trialTimeInMs(){
		return (millisPerDay * numDays);
	}
}
