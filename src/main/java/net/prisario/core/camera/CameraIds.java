/*
 * Static ids shared across the app, reset and refilled each time a CameraController is built.
 */
package net.prisario.core.camera;

/**
 * The ids of the back- and front-facing cameras, filled by CameraController when it lists the
 * cameras; -1 while there is none.
 */
public class CameraIds {
    public static int rearId = -1;
    public static int frontId = -1;
}
