/*
 * Groups a title with a list of information-collection entries as one Serializable object, filled
 * directly or by the two-argument constructor.
 */
package com.dorronor.common.model;

import java.io.Serializable;
import java.util.List;

public class InformationCollectionBean implements Serializable{


    public String title;
    public List<InformationCollectionDetail> items;




    public InformationCollectionBean(){

    }

    public InformationCollectionBean(String title, List<InformationCollectionDetail> items){
        this.title = title;
        this.items = items;
    }

}
