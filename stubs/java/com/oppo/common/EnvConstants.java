// Stand-in for the phone maker's build environment constant: 0 selects the production hosts.
package com.oppo.common;

public class EnvConstants {
    public static int ENV = 0;
}
