/*
 * Export record contract: escaped text, three info strings, online flag.
 */
package com.velritia.sfa.sync.datasets;

public interface Exportable {
	
	public String getExportableString();
	
	public String getInfo1();
	public String getInfo2();
	public String getInfo3();
	public int getIsOnline();
}
