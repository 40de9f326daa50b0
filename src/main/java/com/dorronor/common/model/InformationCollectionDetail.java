/*
 * Describes one collected-information entry as five text fields plus a content kind. The kind
 * defaults to string unless the six-argument constructor sets it.
 */
package com.dorronor.common.model;

import java.io.Serializable;

public class InformationCollectionDetail implements Serializable{

    public String name;//收集信息的类型
    public String applicationAim;//应用目的
    public String usageScenario;//使用场景和应用方式
    public String status;//状态
    public String content;//此权限的描述
    //内容类型
    public InformationCollectionContentType contentType = InformationCollectionContentType.string;

    /**
     * Leaves every text field null.
     */
    public InformationCollectionDetail() {

    }

    /**
     * Copies the five values exactly as given, with no null checks.
     */
    public InformationCollectionDetail(String name,
                                       String applicationAim,
                                       String usageScenario,
                                       String status,
                                       String content) {
        this.name = name;
        this.applicationAim = applicationAim;
        this.usageScenario = usageScenario;
        this.status = status;
        this.content = content;
    }

    /**
     * Same as the five-argument form but also sets contentType, replacing the string default.
     */
    public InformationCollectionDetail(String name,
                                       String applicationAim,
                                       String usageScenario,
                                       String status,
                                       String content,
                                       InformationCollectionContentType contentType)
    {
        this.name = name;
        this.applicationAim = applicationAim;
        this.usageScenario = usageScenario;
        this.status = status;
        this.content = content;
        this.contentType = contentType;
    }

}
