package cl.objects.pojo;

/**
 * Poliza asociada a un denuncio.
 */
public class Poliza {
    private String nPolizaP;

    public String getnPolizaP() {
        return nPolizaP;
    }

    public void setnPolizaP(String nPolizaP) {
        this.nPolizaP = nPolizaP;
    }
}
