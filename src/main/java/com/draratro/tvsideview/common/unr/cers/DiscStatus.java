/*
 * A NotifyStatus for disc state with id, name and type strings that all start empty. Its
 * constructor fixes the inherited status name to disc.
 */
package com.draratro.tvsideview.common.unr.cers;

public class DiscStatus extends NotifyStatus {
	/**
	 * Status Name: disc 
	 */
	public String id = "";
	public String name = "";
	public String type = "";

	/**
	 * Setting the inherited field here makes getStatusName return disc without any call to
	 * setStatusName.
	 */
	public DiscStatus(){
		mStatusName = StatusName.disc;
	}

	/**
	 * ステータス: ディスク種別   
	 * @return ディスク種別   
	 */
	public String getType(){
		return type;
	}
	
	public String getName(){
		return name;
	}
	
	public String getId(){
		return id;
	}
	
	/**
	 * ステータス: ディスク種別を設定 
	 * @param type ディスク種別
	 */
	public void setType(String type){
		this.type = type;
	}
	
	public void setName(String name){
		this.name = name;
	}
	
	public void setId(String id){
		this.id = id;
	}

}
