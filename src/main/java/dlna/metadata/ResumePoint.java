/*
 * Holds an integer resume point, 0 unless set, with a plain getter and setter; no XML rendering is
 * defined for it.
 */
package dlna.metadata;

/**
 * 中断点を表すクラスです。
 */
public class ResumePoint {
    public static final String ELEMENT_NAME = "resumePoint";

    // フィールド
    public int resumePoint;

    // コンストラクタ
    public ResumePoint() {}
    public ResumePoint(int resumePoint) {
        setResumePoint(resumePoint);
    }

    // ゲッター
    public int getResumePoint() {
        return resumePoint;
    }
    // セッター
    public void setResumePoint(int resumePoint) {
        this.resumePoint = resumePoint;
    }

}
