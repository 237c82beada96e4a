/*
 * Pairs a row column position with the protobuf type used to bind it.
 */
package com.velritia.sfa.tasks.bo;

public class BinderInfo {
	public int sourceIndex;
	public int bindType;

	public BinderInfo(int sourceIndex, int bindType) {
		super();
		this.sourceIndex = sourceIndex;
		this.bindType = bindType;
	}
}
