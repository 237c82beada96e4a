/*
 * Defines object-type codes: toString returns the export code, such as "SV" for SalesmanVisit, not
 * the constant name.
 */
package com.velritia.sfa.sync.datasets;

public class SyncMaster {
	public enum ObjectType { Order("CO"), SalesmanVisit("SV");
		
      private String exportTag;
      
      private ObjectType(String exportTag){
          this.exportTag = exportTag;
      }
      
      public String toString(){
          return this.exportTag;
      }
    };
    
	private String ObjetId;
	private ObjectType objetType;
	private String ObjectId;
	
}
