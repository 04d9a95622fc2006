package detector;

import android.graphics.Bitmap;

import org.tensorflow.lite.InterpreterApi;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Mask classifier on a TensorFlow Lite model: takes a face crop and returns the model's classes, best first, each
 * labelled from the label map. Label "0" is the face with a mask. Built by {@link MaskDetectorFactory}.
 */
public class MaskDetector {
    // Float models take each channel scaled to -1..1.
    private static final float IMAGE_MEAN = 127.5f;
    private static final float IMAGE_STD = 127.5f;

    private final InterpreterApi interpreter;
    private final List<String> labels;
    private final int inputSize;
    private final boolean quantized;

    public MaskDetector(InterpreterApi interpreter, List<String> labels, int inputSize, boolean quantized) {
        this.interpreter = interpreter;
        this.labels = labels;
        this.inputSize = inputSize;
        this.quantized = quantized;
    }

    /** The model's classes for the face in bitmap (scaled to the input size first), best first. */
    public List<Recognition> detect(Bitmap bitmap) {
        if (bitmap.getWidth() != inputSize || bitmap.getHeight() != inputSize) {
            bitmap = Bitmap.createScaledBitmap(bitmap, inputSize, inputSize, true);
        }
        int[] pixels = new int[inputSize * inputSize];
        bitmap.getPixels(pixels, 0, inputSize, 0, 0, inputSize, inputSize);
        ByteBuffer input = ByteBuffer.allocateDirect(inputSize * inputSize * 3 * (quantized ? 1 : 4));
        input.order(ByteOrder.nativeOrder());
        for (int pixel : pixels) {
            int[] channels = {(pixel >> 16) & 0xFF, (pixel >> 8) & 0xFF, pixel & 0xFF};
            for (int channel : channels) {
                if (quantized) {
                    input.put((byte) channel);
                } else {
                    input.putFloat((channel - IMAGE_MEAN) / IMAGE_STD);
                }
            }
        }
        input.rewind();

        int[] shape = interpreter.getOutputTensor(0).shape();
        int classes = shape[shape.length - 1];
        float[] scores = new float[classes];
        if (quantized) {
            byte[][] output = new byte[1][classes];
            interpreter.run(input, output);
            for (int i = 0; i < classes; i++) {
                scores[i] = (output[0][i] & 0xFF) / 255f;
            }
        } else {
            float[][] output = new float[1][classes];
            interpreter.run(input, output);
            scores = output[0];
        }

        List<Recognition> results = new ArrayList<>();
        for (int i = 0; i < classes; i++) {
            String label = i < labels.size() ? labels.get(i) : String.valueOf(i);
            results.add(new Recognition(label, scores[i]));
        }
        Collections.sort(results, (a, b) -> Float.compare(b.getConfidence(), a.getConfidence()));
        return results;
    }

    /** One class of the model with its score. */
    public static class Recognition {
        private final String label;
        private final float confidence;

        public Recognition(String label, float confidence) {
            this.label = label;
            this.confidence = confidence;
        }

        public String getLabel() {
            return label;
        }

        public float getConfidence() {
            return confidence;
        }
    }
}
