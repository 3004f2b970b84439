package talbevan.com.util;

// Created by ActivityModeFull, which calls nothing on it.
public class FoscamHdStatusListener {
}
