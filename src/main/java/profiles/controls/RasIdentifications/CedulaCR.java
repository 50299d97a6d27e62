/*
 * Decodes an encoded identity-card byte record into a Persona: each byte is XORed with a 17-byte
 * key used cyclically, and the resulting text is sliced into fixed-width fields.
 */
package profiles.controls.RasIdentifications;

public class CedulaCR {
    // XOR key, 17 bytes (placeholder)
    private static byte[] keysArray = {
            0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00
    };

    public static Persona parse(byte[] cedulaEncrypted){
        String decrypted = "";
        int n=0;
        for (int i = 0; i < cedulaEncrypted.length; i++) {
            if(n==17) n=0;
            int v = keysArray[n]^cedulaEncrypted[i];
            char character = (char) v;
            String s = character+"";
            // Only ASCII letters and digits survive; every other decoded character becomes a
            // space, so positions stay aligned with the field offsets below.
            if(s.matches("^[a-zA-Z0-9]*$")) {
                decrypted += character;
            }else{
                decrypted += " ";
            }
            n++;
        }

        Persona p = new Persona();
        // Fields sit at fixed offsets: 9 chars for the id, 26 and 26 for the surnames, 30 for the
        // name, one gender char, then two 8-digit dates rebuilt as yyyy-MM-dd. Input shorter than
        // 108 bytes makes a substring throw, and the method then returns null.
        try {
            p.setCedula(decrypted.substring(0,9).trim());
            p.setApellido1(decrypted.substring(9,35).trim());
            p.setApellido2(decrypted.substring(35,61).trim());
            p.setNombre(decrypted.substring(61,91).trim());
            p.setGenero(decrypted.charAt(91));
            p.setFechaNacimiento(decrypted.substring(92,96)+"-"+
                    decrypted.substring(96,98)+"-"+
                    decrypted.substring(98,100));
            p.setFechaVencimiento(decrypted.substring(100,104)+"-"+
                    decrypted.substring(104,106)+"-"+
                    decrypted.substring(106,108));
        } catch (Exception e) {
            p = null;
        }

        return p;
    }
}
