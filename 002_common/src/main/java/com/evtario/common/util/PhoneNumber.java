package com.evtario.common.util;

/**
 * Simple class to gather a phone number.
 */
public class PhoneNumber implements ValidatedObject{
	
	/** The phone number data: area code, exchange, number. */
	private Integer[] phoneNumber = {null,null,null};
	
	/** The lengths of the fields. */
	private int[] lengths = {3,3,4};
	
	/**
	 * Empty constructor.
	 */
	private PhoneNumber(){
		
	}
	
	/**
	 * Constructor used with strings.
	 * 
	 * @param setAreaCode The area code.
	 * @param setExchange The exchange.
	 * @param setNumber The numbers.
	 */
	public PhoneNumber(String setAreaCode, String setExchange, 
			String setNumber){
		setField(0, setAreaCode);
		setField(1, setExchange);
		setField(2, setNumber);
	}
	
	/**
	 * Constructor used with strings.
	 * 
	 * @param setNumber The full number.
	 */
	public PhoneNumber(String setNumber){
		try {
    		// Fixed split of 3, 3 and the rest: "5551234567" gives 555, 123 and 4567. A null or
    		// shorter-than-six string throws here and clears all three fields.
    		setField(0,setNumber.substring(0,3));
    		setField(1,setNumber.substring(3,6));
    		setField(2,setNumber.substring(6));
		}
		catch (Exception e) {
			setField(0,null);
			setField(1,null);
			setField(2,null);
		}
	}
	
	/**
	 * 
	 * @return The area code.
	 */
	public String getAreaCode(){
		return getDisplay(0);
	}
	
	/**
	 * 
	 * @return The exchange.
	 */
	public String getExchange(){
		return getDisplay(1);
	}
	
	/**
	 * 
	 * @return The number.
	 */
	public String getNumber(){
		return getDisplay(2);
	}
	
	/**
	 * 
	 * @param field The field to set.
	 * @param setValue The value of the field.
	 */
	private void setField(int field, String setValue){
		try {
			// Length must match exactly. Any failure (null, wrong length, non-digits, negative)
			// leaves the field null instead of throwing, and validate reports it.
			if (setValue.length() != lengths[field])
				throw new IllegalArgumentException("Illegal value="+setValue);
			
			// Leading zeros are lost here ("007" becomes 7) and restored by the padding in
			// getDisplay.
			this.phoneNumber[field] = new Integer(setValue);
			
			if (phoneNumber[field].intValue() < 0)
				throw new IllegalArgumentException("Cannot be neg., value="+setValue);
		}
		catch (Exception e) {
			phoneNumber[field] = null;
		}
	}
	
	/**
	 * Get the field in correct format.
	 * 
	 * @param field
	 * @return
	 */
	private String getDisplay(int field){
		if (phoneNumber[field]==null)
			return "";
		
		StringBuffer buffer = new StringBuffer(phoneNumber[field].toString());
		
		// Add 0s if needed.
		for (int i=buffer.length();i<lengths[field];i++){
			buffer.insert(0, '0');
		}
		
		return buffer.toString();
	}
	
	/**
	 * Validate that the data is good.
	 * 
	 * @return
	 */
	public boolean validate(){
		if (phoneNumber[0] != null && phoneNumber[1] != null && 
				phoneNumber[2] != null)
			return true;
		
		return false;
	}
	
	/**
	 * 
	 * @return The phone number data.
	 */
	@Override
	public String toString(){
		// An invalid field prints as empty, e.g. "() 123-4567".
		return "("+getAreaCode()+") "+getExchange()+"-"+getNumber();
	}
	
	
	public static void main(String[] args) {
		PhoneNumber phone = new PhoneNumber("0000000000");
		System.out.print(phone);
	}
	
}
