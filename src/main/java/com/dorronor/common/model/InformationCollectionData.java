package com.dorronor.common.model;

import java.util.List;

/**
 * The data of client/member/collect: the collected information entries.
 */
public class InformationCollectionData {
    public List<InformationCollectionBean> items;
}
