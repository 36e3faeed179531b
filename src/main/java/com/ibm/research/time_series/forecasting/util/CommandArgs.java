package com.ibm.research.time_series.forecasting.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Pattern;

/**
 * Consumes command-line tokens: most lookups remove the matched option and its value, and
 * nextIndex marks the token that followed the last match, for nextArgument.
 */
public class CommandArgs {
	
	private ArrayList<String> arguments;
	private int nextIndex = 0;
	
	/**
	 * construct a command-args processor
	 * @param args
	 */
	public CommandArgs(String[] args) {
		// Null or empty args leave arguments null, so every later lookup reports the option as
		// absent.
		if (args != null && args.length > 0) {
			this.arguments = new ArrayList<String>(args.length);
			for (int i = 0; i < args.length; i++) {
				this.arguments.add(args[i]);
			}
		}
	}
	
	/**
	 * extract an integer option
	 * @param option
	 * @param defaultValue
	 * @return
	 */
	public int getIntOption(String option, int defaultValue) {
		String optionValue;
		// A non-numeric value throws NumberFormatException instead of falling back to
		// defaultValue.
		if ((optionValue = extractOptionValue(option, true)) == null) {
			return defaultValue;
		}
		return Integer.parseInt(optionValue);
	}
	
	/**
	 * extract an integer array option.
	 * Note that the values are separated using the separator argument.
	 * @param option
	 * @param separator
	 * @param defaultValue
	 * @return
	 */
	public int[] getIntArrayOption(String option, String separator, int[] defaultValue) {
		String optionValue;
		if ((optionValue = extractOptionValue(option, true)) == null) {
			return defaultValue;
		}
		
		int[] result = defaultValue;
		// A value without the separator, such as "5" with ",", yields a one-element array.
		String[] split;
		if ((split = optionValue.split(Pattern.quote(separator))) != null) {
			result = new int[split.length];
			for (int i = 0; i < split.length; i++) {
				result[i] = Integer.parseInt(split[i]);
			}
		}
		return result;
	}
	
	
	/**
	 * extract a string array option
	 * @param option
	 * @param separator
	 * @return
	 */
	public String[] getStringArrayOption(String option,  String separator) {
		String optionValue;
		if ((optionValue = extractOptionValue(option, true)) == null) {
			return null;
		}
		String[] result = null;
		
		
		// A null separator, or a value without it, gives a one-element array.
		if (separator != null && optionValue.contains(separator)) {
			result = optionValue.split(Pattern.quote(separator));
		} else {
			result = new String[1];
			result[0] = optionValue;
		}
		return result;
	}
	
	
	
	public float getFloatOption(String option, float defaultValue) {
		String optionValue;
		if ((optionValue = extractOptionValue(option, true)) == null) {
			return defaultValue;
		}
		return Float.parseFloat(optionValue);

	}
	
	public double getDoubleOption(String option, double defaultValue) {
		String optionValue;
		if ((optionValue = extractOptionValue(option, true)) == null) {
			return defaultValue;
		}
		return Double.parseDouble(optionValue);
	}
	
	/**
	 * return true if the argument exists. If it does, advance the 
	 * current index to the next argument.
	 * @param argument
	 * @return
	 */
	public boolean hasArgument(String argument) {
		
		if (arguments == null) {
			return false;
		}
		
		// The dashed form is tried first, so "x" finds "-x" before a literal "x"; nothing is
		// removed.
		if (argument.indexOf('-') != 0) {
			if (this.hasArgument('-' + argument)) {
				return true;
			}
		}
		
		
		for (int i = 0; i < arguments.size(); i++) {
			String arg;
			// A null element ends the scan as if nothing matched.
			if ((arg = arguments.get(i)) == null) {
				return false;
			}
			if (arg.equals(argument)) {
				
				this.setNextIndex(i+1);
				return true;
			}
		}
		return false;
	}
	
	private void setNextIndex(int index) {
		// -1 marks that no token follows, so nextArgument returns null.
		if (index == this.arguments.size()) {
			this.nextIndex = -1;
		} else {
			this.nextIndex = index;
		}
	}
	
	/**
	 * return true if flag exists. If it does, **remove** it from the command line arguments.
	 * @param flag
	 * @return
	 */
	public boolean getFlag(String flag) {
		if (arguments == null) {
			return false;
		}
		
		if (flag.indexOf('-') != 0) {
			flag = '-' + flag;
		}
		
		for (int i = 0; i < arguments.size(); i++) {
			String arg;
			if ((arg = arguments.get(i)) == null) {
				return false;
			}
			if (arg.equals(flag)) {
				// After removal, index i holds the token that followed the flag, hence nextIndex
				// is i.
				this.arguments.remove(i);
				this.setNextIndex(i);
				return true;
			}
		}
		return false;
	}
	
	/**
	 * get an option and remove it from the command arguments. If the
	 * option is not present, this returns null
	 */
	public String getOption(String optionName) {
		return extractOptionValue(optionName, true);
	}
	
	/**
	 * get option.
	 * @param optionName
	 * @param defaultValue
	 * @return the value for the option, or the default value if the option wasn't present.
	 */
	public String getOption(String optionName, String defaultValue) {
		String value;
		if ((value = extractOptionValue(optionName, true)) == null) {
			return defaultValue;
		}
		return value;
	}
	
	/**
	 * return the option associated with the date, or null.
	 * @param option
	 * @return
	 */
	public Date getDateOption(String option) throws ParseException {
		String value;
		if ((value = extractOptionValue(option, true)) == null) {
			return null;
		}
		
		DateFormat df;
		
		
		Date result = null;
		
		// Default-locale formats are tried from SHORT to LONG; each failure is swallowed so the
		// next one can run.
		df = DateFormat.getDateTimeInstance(
				DateFormat.SHORT,
				DateFormat.SHORT);
		df.setLenient(true);
	
		
		try {
			result = df.parse(value);
		} catch (ParseException e) {
		}
		
		if (result == null) {
			df = DateFormat.getDateTimeInstance(
					DateFormat.MEDIUM,
					DateFormat.MEDIUM);
			df.setLenient(true);
			try {
				result = df.parse(value);
			} catch (ParseException e) {
			}
		}
		
		if (result == null) {
			df = DateFormat.getDateTimeInstance(
					DateFormat.LONG,
					DateFormat.LONG);
			df.setLenient(true);
			try {
				result = df.parse(value);
			} catch (ParseException e) {
			}
		}
		
		if (result == null) {
			result = DateUtil.parse(value);
		}
		
		if (result == null ) {
			// try default
			Date now = new Date();
			df = DateFormat.getDateTimeInstance();
			System.out.println(df.format(now));
			df.setLenient(true);
			// This last attempt lets ParseException reach the caller.
			result = df.parse(value);
		}
		return result;
	}
	
	// helper method that extracts the value following an option name; if remove is set, both are removed from the command line
	private String extractOptionValue(String option, boolean remove) {
		if (arguments == null) {
			return null;
		}
		if (option.indexOf('-') != 0) {
			option = "-" + option;
		}
		for (int i = 0; i < arguments.size(); i++) {
			String arg;
			if ((arg = arguments.get(i)) == null) {
				return null;
			}
			if (arg.equals(option)) {
				
				// remove the option
				int valueIndex = i + 1;
				if (remove) {
					// Removing at i shifts the value down to index i, so the later remove(i) drops
					// the value. E.g. ["-n","5","x"] leaves ["x"], returns "5" and sets nextIndex
					// to 0.
					arguments.remove(i);
					valueIndex = i;
				}
				
				String value = null;
				
				// read the value
				if (arguments.size() > valueIndex) {
					value = arguments.get(valueIndex);
				}
				// An option given as the last token yields null; with remove, only the option
				// itself is dropped.
				if (value == null) {
					this.setNextIndex(remove ? i : i+1);
					return null;
				}
				// remove the value
				if (remove) {
					arguments.remove(i);
				}
				this.setNextIndex(remove ? i : i+2);
				return value;
			}
		}
		return null;
	}
	
	public String getOption(String optionName, String[] options, boolean caseSensitive) {
		String opt;
		// The value is only peeked here; option and value are consumed only when the value matches
		// an entry, and the entry is returned.
		if ((opt = extractOptionValue(optionName, false)) == null) {
			return null;
		}
		
		for (int i=0; i < options.length; i++) {
			String s = options[i];
			if (caseSensitive ? s.equals(opt) : s.equalsIgnoreCase(opt)) {
				extractOptionValue(optionName, true);
				return s;
			}
		}
		return null;
	}
	
	public String nextArgument(boolean remove) {
		if (arguments == null || this.nextIndex < 0 || this.nextIndex >= arguments.size()) {
			return null;
		}
		String argument;
		if ((argument = arguments.get(nextIndex)) == null){
			return null;
		}
		if (remove) {
			// Removing lets the following token slide into nextIndex, so the index stays put.
			this.arguments.remove(nextIndex);
		} else {
			this.setNextIndex(nextIndex + 1);
		}
		return argument;
	}


}
