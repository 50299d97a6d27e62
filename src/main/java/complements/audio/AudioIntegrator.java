package complements.audio;

/**
 * Type of ControlAudio's audioIntegrator field, which nothing sets or reads.
 */
public class AudioIntegrator {
}
