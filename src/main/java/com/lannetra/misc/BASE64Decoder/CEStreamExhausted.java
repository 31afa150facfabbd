package com.lannetra.misc.BASE64Decoder;

import java.io.IOException;

public class CEStreamExhausted extends IOException {}
