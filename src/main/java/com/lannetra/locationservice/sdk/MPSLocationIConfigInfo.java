package com.lannetra.locationservice.sdk;

public class MPSLocationIConfigInfo {

    public static String SERVER_ADDRESS = "http://lbs.location.example/";
    
}
