/*
 * Supplies a basename of model, title and date joined by underscores, which Filename extends with
 * a serial and an extension. Each setter cleans its part before storing it, so the stored title
 * and model can differ from what was passed.
 */
package jp.co.prirolix.dlna.dn;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

class DtvFilename extends Filename {
    private String title;
    private String model;
    private Calendar date;
    
    public DtvFilename(String model, String title, Calendar date, String extension) {
        super(extension);
        setTitle(title);
        setModel(model);
        setDate(date);
    }
    
    public String getTitle() {
        return title;
    }
    
    public String getModel() {
        return model;
    }
    
    public Calendar getDate() {
        return date;
    }
    
    /**
     * Eight digits, year then month then day, formatted with Locale.US.
     */
    public String getDateStr() {
        SimpleDateFormat formater = new SimpleDateFormat("yyyyMMdd", Locale.US);
        return formater.format(getDate().getTime());
    }
    
    /**
     * Escaping runs last, so reserved characters in ExFontMap replacement strings also become
     * underscores.
     */
    public void setTitle(String title) {
        this.title = DnFileUtils.escape4Filename(DnFileUtils.replaceExFonts(DnFileUtils.removeExtention(title)));
    }
    
    public void setModel(String model) {
        this.model = DnFileUtils.escape4Filename(DnFileUtils.removeWhiteSpace(model));
    }
    
    public void setDate(Calendar date) {
        this.date = date;
    }

    @Override
    public String getBasename() {
        StringBuilder basename = new StringBuilder();
        return basename.append(getModel())
                .append("_")
                .append(getTitle())
                .append("_")
                .append(getDateStr())
                .toString();
    }
}
