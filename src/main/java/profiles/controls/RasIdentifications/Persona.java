package profiles.controls.RasIdentifications;

/**
 * The holder of a Costa Rican identity card, as CedulaCR reads it from the card's barcode.
 */
public class Persona {

    private String cedula;
    private String apellido1;
    private String apellido2;
    private String nombre;
    private char genero;
    private String fechaNacimiento;
    private String fechaVencimiento;

    public void setCedula(String cedula) {
        this.cedula = cedula;
    }

    public void setApellido1(String apellido1) {
        this.apellido1 = apellido1;
    }

    public void setApellido2(String apellido2) {
        this.apellido2 = apellido2;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public void setGenero(char genero) {
        this.genero = genero;
    }

    public void setFechaNacimiento(String fechaNacimiento) {
        this.fechaNacimiento = fechaNacimiento;
    }

    public void setFechaVencimiento(String fechaVencimiento) {
        this.fechaVencimiento = fechaVencimiento;
    }

    /** The text shown and stored as the scanned value. */
    @Override
    public String toString() {
        return "Cédula: " + cedula + ", Nombre: " + nombre + " " + apellido1 + " " + apellido2
                + ", Género: " + genero + ", Nacimiento: " + fechaNacimiento
                + ", Vencimiento: " + fechaVencimiento;
    }
}
