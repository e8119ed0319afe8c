// Stand-in for the maker's deployment library: the product data of a deployment (deploy.properties).
package com.lf.commons.deploy;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class DeploymentProperties {

    private final Properties properties = new Properties();

    public DeploymentProperties(InputStream in) throws IOException {
        properties.load(in);
        in.close();
    }

    public String getFullVersion() {
        return properties.getProperty("product.fullVersion", "");
    }

    public String getProductId() {
        return properties.getProperty("product.id", "");
    }
}
