package com.lannetra.locationservice.sdk;

public interface MPSLocationObjectImp {
}
