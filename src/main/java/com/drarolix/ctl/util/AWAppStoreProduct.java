package com.drarolix.ctl.util;

import java.io.Serializable;

import proguard.annotation.Keep;

// Struct: AWAppStoreProduct
@Keep
public class AWAppStoreProduct implements Serializable {
    public String identifier;
    public String title;
    public String description;
    public String price;
    public long rawPrice;
}
