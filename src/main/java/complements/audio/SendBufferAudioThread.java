/*
 * Declares an empty class with no fields, methods or behavior.
 */
package complements.audio;

public class SendBufferAudioThread
{
}
