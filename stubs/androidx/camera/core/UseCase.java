/*
 * Stand-in for CameraX (androidx.camera), which the registry does not serve and whose camera is a
 * device: a use case that ProcessCameraProvider binds.
 */
package androidx.camera.core;

public abstract class UseCase {
}
