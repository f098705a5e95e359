/*
 * A plain holder for an app requirement: package name, MD5 and SHA1 fingerprints, a URL, a message
 * and a minimum version. Values are set through the setters and read through the package-access
 * fields, since there are no getters.
 */
package com.quararex.youni.sdk;

public class Version {

    String pkg;
    String md5;
    String sha1;
    String url;
    String msg;
    int expectedVersion;

    public void setPkg(String pkg) {
        this.pkg = pkg;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void setSha1(String sha1) {
        this.sha1 = sha1;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setExpectedVersion(int expectedVersion) {
        this.expectedVersion = expectedVersion;
    }
}
