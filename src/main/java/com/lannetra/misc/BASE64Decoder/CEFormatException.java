package com.lannetra.misc.BASE64Decoder;

import java.io.IOException;

public class CEFormatException extends IOException{
    public CEFormatException(String s){
	super(s);
    }
}
