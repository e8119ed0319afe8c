// Stand-in for the maker's application library: what the program says about itself (product,
// version, build, install id, product code, support text).
package com.lf.commons.app;

public class ApplicationInfo {

    private final String productName, productVersion, buildNumber, installId, productCode;

    public ApplicationInfo(String productName, String productVersion, String buildNumber, String installId, String productCode) {
        this.productName = productName;
        this.productVersion = productVersion;
        this.buildNumber = buildNumber;
        this.installId = installId;
        this.productCode = productCode;
    }

    public String getProductName() { return productName; }

    public String getProductVersion() { return productVersion; }

    public String getBuildNumber() { return buildNumber; }

    public String getInstallId() { return installId; }

    public String getProductCode() { return productCode; }

    /** One line for support requests: product, version, build and install id */
    public String getSupportInfo() {
        return productName + " " + productVersion + " Build " + buildNumber + " (" + installId + ")\n";
    }
}
