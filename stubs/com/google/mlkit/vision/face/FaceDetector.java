package com.google.mlkit.vision.face;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.mlkit.vision.common.InputImage;

import java.util.ArrayList;
import java.util.List;

/**
 * Plain stand-in for com.google.mlkit.vision.face.FaceDetector: the ML Kit model is not served
 * and runs only natively. It finds at most one face by a simple rule on the pixels: the frame's background is the
 * colour of its top-left pixel, and the face is the box around every pixel that differs from it. A frame of one
 * colour (a blank frame) holds no face.
 */
public class FaceDetector {
    // Largest difference per colour channel still counted as background (absorbs compression noise).
    private static final int TOLERANCE = 40;

    FaceDetector() {
    }

    /** The faces found, as a completed Task. */
    public Task<List<Face>> process(InputImage image) {
        TaskCompletionSource<List<Face>> task = new TaskCompletionSource<>();
        try {
            task.setResult(findFaces(image.getBitmapInternal()));
        } catch (RuntimeException e) {
            task.setException(e);
        }
        return task.getTask();
    }

    private static List<Face> findFaces(Bitmap bitmap) {
        List<Face> faces = new ArrayList<>();
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (width == 0 || height == 0) {
            return faces;
        }
        int background = bitmap.getPixel(0, 0);
        int left = width;
        int top = height;
        int right = -1;
        int bottom = -1;
        int[] row = new int[width];
        for (int y = 0; y < height; y++) {
            bitmap.getPixels(row, 0, width, 0, y, width, 1);
            for (int x = 0; x < width; x++) {
                if (differs(row[x], background)) {
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                    top = Math.min(top, y);
                    bottom = Math.max(bottom, y);
                }
            }
        }
        if (right >= 0) {
            faces.add(new Face(new Rect(left, top, right + 1, bottom + 1)));
        }
        return faces;
    }

    private static boolean differs(int pixel, int background) {
        return Math.abs(Color.red(pixel) - Color.red(background)) > TOLERANCE
                || Math.abs(Color.green(pixel) - Color.green(background)) > TOLERANCE
                || Math.abs(Color.blue(pixel) - Color.blue(background)) > TOLERANCE;
    }
}
