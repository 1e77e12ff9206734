/*
 * Free-edition launcher activity that inherits all behaviour from GarbevelMainActivity.
 */
package com.garbevel.mkftp2.free;

import com.garbevel.GarbevelMainActivity;

public class Main extends GarbevelMainActivity {}
