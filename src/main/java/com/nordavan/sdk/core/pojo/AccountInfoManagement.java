/*
 * Jackson-bound wrapper that pairs a nested settings object under "data" with a numeric
 * "uniqueId". Either field stays null when the payload leaves its key out.
 */
package com.nordavan.sdk.core.pojo;

import com.fasterxml.jackson.annotation.JsonProperty;

public class AccountInfoManagement {

   @JsonProperty("data")
   private AccountInfoManagementData data;
   @JsonProperty("uniqueId")
   private Long uniqueid;

   public void setUniqueid(Long uniqueid) {
       this.uniqueid = uniqueid;
   }
   public Long getUniqueid() {
       return this.uniqueid;
   }

   public void setData(AccountInfoManagementData data) { 
	    this.data = data;
	}
   public AccountInfoManagementData getData() {
	    return data;
   }

}
