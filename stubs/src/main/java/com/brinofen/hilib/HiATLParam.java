package com.brinofen.hilib;

import java.util.HashMap;

/** Stands in for the platform's ATC action arguments: name to value. */
public class HiATLParam extends HashMap<String, String> {
}
