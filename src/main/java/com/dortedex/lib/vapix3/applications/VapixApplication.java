/*
 * Value object for one installed application, built either by Simple XML from an application
 * element's attributes through the private annotated constructor, or in code through the public
 * constructor that takes the status enum. Both paths keep the status twice, as the raw XML string
 * and as the ApplicationStatus enum, and a missing status becomes "UNKNOWN". A status string that
 * matches none of the four enum values makes fromXmlString throw IllegalArgumentException, so the
 * object is never created. equals and hashCode cover every field, while toString shows the enum
 * but not the raw string.
 */
package com.dortedex.lib.vapix3.applications;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * Holds information about a Vapix API application on a Axis device,
 * represents an installed application.
 */
@Root(strict = false)
public class VapixApplication {

    /**
     * These are the exact attribute values matched by fromXmlString, compared with case-sensitive
     * equals.
     */
    private static final String APPLICATION_STATUS_UNKNOWN = "UNKNOWN";
    private static final String APPLICATION_STATUS_RUNNING = "Running";
    private static final String APPLICATION_STATUS_STOPPED = "Stopped";
    private static final String APPLICATION_STATUS_IDLE = "Idle";

    public enum ApplicationStatus {
        RUNNING(APPLICATION_STATUS_RUNNING),
        STOPPED(APPLICATION_STATUS_STOPPED),
        IDLE(APPLICATION_STATUS_IDLE),
        UNKNOWN(APPLICATION_STATUS_UNKNOWN);

        /** The string used in an xml document */
        private final String xmlRepresentation;

        ApplicationStatus(String xmlRepresentation) {
            this.xmlRepresentation = xmlRepresentation;
        }

        /**
         * Scans the values in declaration order and returns the one whose XML string equals the
         * argument exactly; "running" or null matches nothing and throws IllegalArgumentException.
         */
        public static ApplicationStatus fromXmlString(final String xmlStatusName) {
            final ApplicationStatus objects[] = values();
            for (int i = 0, n = objects.length; i < n; ++i) {
                ApplicationStatus as = objects[i];
                if (as.xmlRepresentation.equals(xmlStatusName)) {
                    return as;
                }
            }
            throw new IllegalArgumentException("Invalid status type: " + xmlStatusName);
        }
    }

    /**
     * Name is the only required attribute; equals and hashCode call methods on it without a null
     * check, so they rely on it being set.
     */
    @Attribute(name = "Name")
    private final String name;

    @Attribute(name = "NiceName", required = false)
    private final String niceName;

    @Attribute(name = "Vendor", required = false)
    private final String vendor;

    @Attribute(name = "Version", required = false)
    private final String version;

    /**
     * Simple XML converts the attribute text to an Integer, so a non-numeric value makes the read
     * fail.
     */
    @Attribute(name = "ApplicationID", required = false)
    private final Integer applicationId;

    @Attribute(name = "Status", required = false)
    private final String applicationStatusString;

    @Attribute(name = "ConfigurationPage", required = false)
    private final String configurationPage;

    @Attribute(name = "ValidationResult", required = false)
    private final String validationResult;

    /**
     * Not annotated, so the serializer never touches it; it is derived from the status string in
     * the constructor.
     */
    private final ApplicationStatus applicationStatus;

    /**
     * Converts the enum to its XML string and delegates, so a null status ends up as UNKNOWN,
     * exactly as a missing Status attribute does.
     */
    public VapixApplication(final String name,
                            final String niceName,
                            final String vendor,
                            final String version,
                            final Integer applicationId,
                            final ApplicationStatus status,
                            final String configurationPage,
                            final String validationResult) {

        this(name, niceName, vendor, version, applicationId,
                status != null ? status.xmlRepresentation : null, configurationPage, validationResult);
    }

    /**
     * Simple XML's constructor injection uses this constructor, matching each parameter annotation
     * to the field annotation with the same name, so the two sets must stay in step when
     * attributes change.
     */
    private VapixApplication(@Attribute(name = "Name") String name,
                             @Attribute(name = "NiceName", required = false) String niceName,
                             @Attribute(name = "Vendor", required = false) String vendor,
                             @Attribute(name = "Version", required = false) String version,
                             @Attribute(name = "ApplicationID", required = false) Integer applicationId,
                             @Attribute(name = "Status", required = false) String applicationStatus,
                             @Attribute(name = "ConfigurationPage", required = false) String configurationPage,
                             @Attribute(name = "ValidationResult", required = false) String validationResult) {

        // Defaulting before the lookup keeps fromXmlString from receiving null and throwing.
        if(applicationStatus == null) {
            applicationStatus = APPLICATION_STATUS_UNKNOWN;
        }

        this.name = name;
        this.niceName = niceName;
        this.vendor = vendor;
        this.version = version;
        this.applicationId = applicationId;
        this.applicationStatusString = applicationStatus;
        this.configurationPage = configurationPage;
        this.validationResult = validationResult;
        // May throw for an unrecognised value such as "Installing", which aborts construction and,
        // during a list read, the whole parse.
        this.applicationStatus = ApplicationStatus.fromXmlString(applicationStatus);
    }

    public String getName() {
        return name;
    }

    public String getNiceName() {
        return niceName;
    }

    public String getVendor() {
        return vendor;
    }

    public String getVersion() {
        return version;
    }

    public Integer getApplicationId() {
        return applicationId;
    }

    public String getConfigurationPage() {
        return configurationPage;
    }

    public String getValidationResult() {
        return validationResult;
    }

    public ApplicationStatus getApplicationStatus() {
        return applicationStatus;
    }

    @SuppressWarnings("all")
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        VapixApplication that = (VapixApplication) o;

        // Each nullable field is compared with a null-safe pattern; name alone is dereferenced
        // directly.
        if (!name.equals(that.name)) return false;
        if (niceName != null ? !niceName.equals(that.niceName) : that.niceName != null)
            return false;
        if (vendor != null ? !vendor.equals(that.vendor) : that.vendor != null) return false;
        if (version != null ? !version.equals(that.version) : that.version != null) return false;
        if (applicationId != null ? !applicationId.equals(that.applicationId) : that.applicationId != null)
            return false;
        if (applicationStatusString != null ? !applicationStatusString.equals(that.applicationStatusString) : that.applicationStatusString != null)
            return false;
        if (configurationPage != null ? !configurationPage.equals(that.configurationPage) : that.configurationPage != null)
            return false;
        if (validationResult != null ? !validationResult.equals(that.validationResult) : that.validationResult != null)
            return false;
        // Enum constants are singletons, so reference comparison is enough here.
        return applicationStatus == that.applicationStatus;

    }

    @Override
    public int hashCode() {
        // Combines the same fields as equals with the usual 31 multiplier, so equal objects always
        // produce equal hashes.
        int result = name.hashCode();
        result = 31 * result + (niceName != null ? niceName.hashCode() : 0);
        result = 31 * result + (vendor != null ? vendor.hashCode() : 0);
        result = 31 * result + (version != null ? version.hashCode() : 0);
        result = 31 * result + (applicationId != null ? applicationId.hashCode() : 0);
        result = 31 * result + (applicationStatusString != null ? applicationStatusString.hashCode() : 0);
        result = 31 * result + (configurationPage != null ? configurationPage.hashCode() : 0);
        result = 31 * result + (validationResult != null ? validationResult.hashCode() : 0);
        result = 31 * result +  (applicationStatus != null ?
                applicationStatus.hashCode() : 0);
        return result;
    }

    @SuppressWarnings("all")
    @Override
    public String toString() {
        // The raw status string is left out; the enum name stands for it, for example
        // applicationStatus=RUNNING.
        return "VapixApplication{" +
                "name='" + name + '\'' +
                ", niceName='" + niceName + '\'' +
                ", vendor='" + vendor + '\'' +
                ", version='" + version + '\'' +
                ", applicationId=" + applicationId +
                ", configurationPage='" + configurationPage + '\'' +
                ", validationResult='" + validationResult + '\'' +
                ", applicationStatus=" + applicationStatus +
                '}';
    }

}
