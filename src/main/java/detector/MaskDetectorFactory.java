package detector;

import android.content.res.AssetManager;

import org.tensorflow.lite.InterpreterApi;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** Builds a {@link MaskDetector} from a TensorFlow Lite model and its label map, both in the app's assets. */
public final class MaskDetectorFactory {
    private static final String ASSET_PREFIX = "file:///android_asset/";

    private MaskDetectorFactory() {
    }

    /**
     * Reads the model and the label map (either named bare or with the file:///android_asset/ prefix). Throws
     * IOException when either is missing or the model can't be loaded (also when no TensorFlow Lite runtime is
     * linked in).
     */
    public static MaskDetector create(AssetManager assets, String modelFilename, String labelFilename,
                                      int inputSize, boolean isQuantized) throws IOException {
        List<String> labels = loadLabels(assets, labelFilename);
        ByteBuffer model = loadModel(assets, modelFilename);
        InterpreterApi interpreter;
        try {
            interpreter = InterpreterApi.create(model, new InterpreterApi.Options());
        } catch (IllegalStateException | IllegalArgumentException | UnsatisfiedLinkError e) {
            throw new IOException("cannot load the model " + modelFilename, e);
        }
        return new MaskDetector(interpreter, labels, inputSize, isQuantized);
    }

    /** The label map's labels, one a line (blank lines skipped), in the model's class order. */
    public static List<String> loadLabels(AssetManager assets, String labelFilename) throws IOException {
        List<String> labels = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(assets.open(assetName(labelFilename)), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (!line.trim().isEmpty()) {
                    labels.add(line.trim());
                }
            }
        }
        return labels;
    }

    private static ByteBuffer loadModel(AssetManager assets, String modelFilename) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = assets.open(assetName(modelFilename))) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
        }
        ByteBuffer model = ByteBuffer.allocateDirect(bytes.size()).order(ByteOrder.nativeOrder());
        model.put(bytes.toByteArray());
        model.rewind();
        return model;
    }

    private static String assetName(String filename) {
        return filename.startsWith(ASSET_PREFIX) ? filename.substring(ASSET_PREFIX.length()) : filename;
    }
}
