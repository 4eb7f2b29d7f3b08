// Stand-in for BJCA 信手书's DataObj: one data slot (by id) of a signing business, filled later
// with SignatureAPI.setData and carried in the upload datagram.
package com.bjca.xinshoushu.beans;

public class DataObj {

	public final int id;
	public String value;

	public DataObj(int id) {
		this.id = id;
	}
}
