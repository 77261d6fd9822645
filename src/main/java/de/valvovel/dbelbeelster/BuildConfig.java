package de.valvovel.dbelbeelster;

public final class BuildConfig { 
    public final static boolean DEBUG = false; 
}
