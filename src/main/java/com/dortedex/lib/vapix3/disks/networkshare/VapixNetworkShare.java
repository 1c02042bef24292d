/*
 * Holds one network share read from XML attributes by the Simple XML framework, with each field
 * bound to one attribute of the same name. Because the fields are final, the framework builds the
 * object through the annotated constructor rather than by setting fields. Port and DiskId are
 * optional and stay null when absent, while the other five attributes are required. Equality and
 * hashing cover all seven values.
 */
package com.dortedex.lib.vapix3.disks.networkshare;

import org.simpleframework.xml.Attribute;

public class VapixNetworkShare {

    @Attribute(name = "NiceName")
    private final String niceName;
    @Attribute(name = "ShareId")
    private final String shareId;
    @Attribute(name = "Address")
    private final String address;
    /**
     * Optional attribute: when Port is missing this is null, and getPort returns that null
     * unchanged, so callers must supply their own default.
     */
    @Attribute(name = "Port", required = false)
    private final String port;
    @Attribute(name = "Share")
    private final String share;
    @Attribute(name = "User")
    private final String user;
    /**
     * Optional like port: null when the XML carries no DiskId.
     */
    @Attribute(name = "DiskId", required = false)
    private final String diskId;

    /**
     * Private, so the XML deserializer creates instances through constructor injection. Each
     * parameter's annotation must repeat its field's attribute name and required flag so the
     * framework can pair the two; changing one without the other breaks that pairing.
     */
    private VapixNetworkShare(
            @Attribute(name = "NiceName") String niceName,
            @Attribute(name = "ShareId") String shareId,
            @Attribute(name = "Address") String address,
            @Attribute(name = "Port", required = false) String port,
            @Attribute(name = "Share") String share,
            @Attribute(name = "User") String user,
            @Attribute(name = "DiskId", required = false) String diskId) {
        this.niceName = niceName;
        this.shareId = shareId;
        this.address = address;
        this.port = port;
        this.share = share;
        this.user = user;
        this.diskId = diskId;
    }

    public String getNiceName() {
        return niceName;
    }

    public String getShareId() {
        return shareId;
    }

    public String getAddress() {
        return address;
    }

    public String getPort() {
        return port;
    }

    public String getShare() {
        return share;
    }

    public String getUser() {
        return user;
    }

    public String getDiskId() {
        return diskId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses instanceof rather than a class comparison, so an instance of a subclass can compare
        // equal to a plain instance with the same seven values.
        if (!(o instanceof VapixNetworkShare)) return false;

        VapixNetworkShare that = (VapixNetworkShare) o;

        // Each field check counts two nulls as equal and a null against a non-null as unequal; the
        // first mismatch returns false.
        if (niceName != null ? !niceName.equals(that.niceName) : that.niceName != null) return false;
        if (shareId != null ? !shareId.equals(that.shareId) : that.shareId != null) return false;
        if (address != null ? !address.equals(that.address) : that.address != null) return false;
        if (port != null ? !port.equals(that.port) : that.port != null) return false;
        if (share != null ? !share.equals(that.share) : that.share != null) return false;
        if (user != null ? !user.equals(that.user) : that.user != null) return false;
        return diskId != null ? diskId.equals(that.diskId) : that.diskId == null;

    }

    @Override
    public int hashCode() {
        // Folds the fields in the same order as equals with the usual multiply-by-31 step, where a
        // null counts as 0; seven nulls give 0.
        int result = niceName != null ? niceName.hashCode() : 0;
        result = 31 * result + (shareId != null ? shareId.hashCode() : 0);
        result = 31 * result + (address != null ? address.hashCode() : 0);
        result = 31 * result + (port != null ? port.hashCode() : 0);
        result = 31 * result + (share != null ? share.hashCode() : 0);
        result = 31 * result + (user != null ? user.hashCode() : 0);
        result = 31 * result + (diskId != null ? diskId.hashCode() : 0);
        return result;
    }
}
