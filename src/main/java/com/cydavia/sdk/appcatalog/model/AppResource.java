/*
 * Describes one resource of an app by URL, type, name, size and version, each kept as unparsed
 * text; AppDescriptor keeps a list of these.
 */
package com.cydavia.sdk.appcatalog.model;

/**
 * AppResource 应用程序资源文件实体类
 * 
 */
public class AppResource {

    private String url;
    private String type;
    private String name;
    private String size;
    private String version;

    public void setSize(String size) {
        this.size = size;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setVersion(String version) {
        this.version = version;
    }

}
