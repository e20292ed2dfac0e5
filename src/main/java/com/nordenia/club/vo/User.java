/*
 * Holds a user id, name, password and active flag, and converts them to and from a JSONObject
 * under four keys.
 */
package com.nordenia.club.vo;

import com.nordenia.club.base.BaseInfo;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class User implements BaseInfo{
	// _ID
	public int id;
	// USERNAME
	public String userName;
	// PASSWORD
	public String password;
	// IS_ACTIVE
	public int isActive;

    public User(){
        
    }
    
    /**
     * A missing key among the four throws JSONException; getInt also accepts the quoted numbers
     * toString writes.
     */
    public User (JSONObject jsonObject) throws JSONException {
		this.id = jsonObject.getInt("_ID");
		this.userName = jsonObject.getString("USERNAME");
		this.password = jsonObject.getString("PASSWORD");
		this.isActive = jsonObject.getInt("IS_ACTIVE");	
				
	}
	
    @Override
    public String toString(){
    	// userName and password go in as they are, without the empty-string substitution the vo
    	// records use; the ints become decimal text.
    	HashMap<String,String> hashMap = new HashMap<String, String>();
		hashMap.put("_ID", String.valueOf(this.id));
		hashMap.put("USERNAME", this.userName);
		hashMap.put("PASSWORD", this.password);
		hashMap.put("IS_ACTIVE", String.valueOf(this.isActive));
		JSONObject jsonObject = new JSONObject(hashMap);
		return jsonObject.toString();
    }
}
