/*
 * JSON envelope read by Jackson: the "data" array becomes a typed list, meta holds pagination, and
 * unknown fields are skipped.
 */
package com.dranodex.gifboom.util;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ListResponse<T> {
	
    @JsonProperty("data")
    private ArrayList<T> data = new ArrayList<T>();
    
    private Pagination meta;

	public Pagination getMeta() {
		return meta;
	}

	public void setMeta(Pagination meta) {
		this.meta = meta;
	}

	public void setData(ArrayList<T> data) {
		this.data = data;
	}
    
    public ArrayList<T> getData() { return data; }

}
