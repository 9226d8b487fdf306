/*
 * Carries one denuncio through both routes as the Complaint header. Callers fill ndenuncio, poliza
 * and userRut. User validation writes the seven user fields. Siniestro creation writes
 * fechaCreacionSiniestro, which the tests expect as two digits, two digits and four digits
 * separated by slashes.
 */
package cl.objects.pojo;

/**
 * Denuncio de un siniestro y los datos del usuario que lo informa.
 */
public class Complaint {
    /**
     * This is null until set, so callers must call setPoliza before getPoliza().setnPolizaP, as
     * Main does.
     */
    private Poliza poliza;
    private String ndenuncio;
    private String fechaCreacionSiniestro;
    private String userRut;
    /**
     * userID through sucursal stay null until validation runs. When the user service fails, the
     * tests expect userCode, agencia, oficina, userDenuncio, userFullName, sucursal and userID to
     * hold WEB, 1, 1, WEB, USUARIO WEB, 1 and WEB.
     */
    private String userID;
    private String userCode;
    private String agencia;
    private String oficina;
    private String userDenuncio;
    private String userFullName;
    private String sucursal;

    public Poliza getPoliza() {
        return poliza;
    }

    public void setPoliza(Poliza poliza) {
        this.poliza = poliza;
    }

    public String getNdenuncio() {
        return ndenuncio;
    }

    public void setNdenuncio(String ndenuncio) {
        this.ndenuncio = ndenuncio;
    }

    public String getFechaCreacionSiniestro() {
        return fechaCreacionSiniestro;
    }

    public void setFechaCreacionSiniestro(String fechaCreacionSiniestro) {
        this.fechaCreacionSiniestro = fechaCreacionSiniestro;
    }

    public String getUserRut() {
        return userRut;
    }

    public void setUserRut(String userRut) {
        this.userRut = userRut;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getUserCode() {
        return userCode;
    }

    public void setUserCode(String userCode) {
        this.userCode = userCode;
    }

    public String getAgencia() {
        return agencia;
    }

    public void setAgencia(String agencia) {
        this.agencia = agencia;
    }

    public String getOficina() {
        return oficina;
    }

    public void setOficina(String oficina) {
        this.oficina = oficina;
    }

    public String getUserDenuncio() {
        return userDenuncio;
    }

    public void setUserDenuncio(String userDenuncio) {
        this.userDenuncio = userDenuncio;
    }

    public String getUserFullName() {
        return userFullName;
    }

    public void setUserFullName(String userFullName) {
        this.userFullName = userFullName;
    }

    public String getSucursal() {
        return sucursal;
    }

    public void setSucursal(String sucursal) {
        this.sucursal = sucursal;
    }
}
