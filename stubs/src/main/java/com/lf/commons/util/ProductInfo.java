// Stand-in for the maker's util library: the product data of a program (name, short name,
// version, build, build date, copyright), read from properties "product.<name>".
package com.lf.commons.util;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

public class ProductInfo {

    private final Properties properties = new Properties();

    public ProductInfo(InputStream in) throws IOException {
        properties.load(in);
        in.close();
    }

    public String getName() { return properties.getProperty("product.name"); }

    public String getShortName() { return properties.getProperty("product.shortName"); }

    public String getVersion() { return properties.getProperty("product.version"); }

    public String getBuild() { return properties.getProperty("product.build"); }

    public String getProductId() { return properties.getProperty("product.id"); }

    public String getCopyright() { return properties.getProperty("product.copyright"); }

    public Date getBuildDate() {
        try {
            return new SimpleDateFormat("yyyy-MM-dd").parse(properties.getProperty("product.buildDate"));
        } catch (Exception e) {
            return null;
        }
    }
}
