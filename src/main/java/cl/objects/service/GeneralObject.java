package cl.objects.service;

import cl.objects.pojo.Complaint;

/**
 * Numero de siniestro creado en VTIME junto al denuncio que lo origino.
 */
public class GeneralObject {
    private String numberSiniestro;
    private Complaint complaint;

    public String getNumberSiniestro() {
        return numberSiniestro;
    }

    public void setNumberSiniestro(String numberSiniestro) {
        this.numberSiniestro = numberSiniestro;
    }

    public Complaint getComplaint() {
        return complaint;
    }

    public void setComplaint(Complaint complaint) {
        this.complaint = complaint;
    }
}
