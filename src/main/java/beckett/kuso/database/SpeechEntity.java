package beckett.kuso.database;

/**
 * A mirror row as SqlDataManage reads it: the same content and photo as Speech.
 */
public class SpeechEntity extends Speech {
}
