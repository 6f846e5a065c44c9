/*
 * Serializable base for response wrappers that carry a DataConfig parsed from a response's config
 * section; subclasses add their own payload.
 */
package com.renvelor.aiyo.bean;

import java.io.Serializable;

public class Data implements Serializable {
    
    private static final long serialVersionUID = 1L;
    
    protected DataConfig config;

    public DataConfig getConfig() {
        return config;
    }

    public void setConfig(DataConfig config) {
        this.config = config;
    }

    @Override
    public String toString() {
        return "Data [config=" + config + "]";
    }
    
}
