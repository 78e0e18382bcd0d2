/*
 * STAND-IN (stubs/): replaces the client of the licence service, which is not part of this project.
 * It always refuses: no licence is ever found here.
 */
package com.talrabex.insight.core.license;

public class InsightLicenseClientManager
{
    protected String licenseDirectory;

    public InsightLicenseClientManager(String licenseDirectory)
    {
        this.licenseDirectory = licenseDirectory;
    }

    /**
     * @return false: this stand-in finds no JPEG 2000 encoder licence.
     */
    public boolean checkInsightJp2kEncoderLicense(boolean showMessage)
    {
        return false;
    }
}
