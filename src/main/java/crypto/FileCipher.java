/*
 * Encrypts Android raw resources into app-private internal storage files and decrypts them again
 * with AES, in either CBC or GCM mode. Each instance fixes a transformation string, key and
 * parameter spec when it is constructed. Every public operation then builds a fresh Cipher from
 * these, initialises it for one direction, and streams the data through in BUFFER_SIZE chunks.
 * encryptResource writes ciphertext to a private file, and decryptFile turns such a file back into
 * plaintext in another private file. decryptResource returns a resource's plaintext fully buffered
 * in memory.
 */
package crypto;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 暗号化／復号化処理
 * <p>
 * リソースを暗号化して内部ストレージに保存するか、
 * 内部ストレージのファイルを復号化して保存する処理を提供する。
 * </p>
 * <p>
 * <em>暗号化モードは CBC, GCM をサポートしている。</em>
 * </p>
 */
public class FileCipher {
    /**
     * Chunk size in bytes for every copy loop; it limits how much is read at once, not how much
     * data can be handled.
     */
    public static final int BUFFER_SIZE = 1024;
    /**
     * Algorithm name used both for the key spec and as the first part of the transformation
     * string.
     */
    public static final String ALGORITHM = "AES";
    public static final String DEFAULT_PREFIX = "a";

    /**
     * Supplies the internal file access and raw resource access for every operation.
     */
    public final Context context;
    /**
     * Full Cipher transformation such as AES/CBC/PKCS5Padding, fixed at construction.
     */
    public final String transformation;
    public final SecretKey key;
    /**
     * Either an IvParameterSpec or a GCMParameterSpec, matching the mode in transformation; it is
     * passed to every Cipher.init.
     */
    public final AlgorithmParameterSpec parameterSpec;

    /**
     * コンストラクタ
     *
     * @param context 実行コンテキストオブジェクト
     * @param padding パディング（例：PKCS5Padding）
     * @param keyData アルゴリズムに応じた長さの鍵データ
     * @param iv CBC用の初期ベクターデータ
     */
    public FileCipher(Context context, String padding, byte[] keyData, byte[] iv) {
        this.context = context;
        // With padding PKCS5Padding this yields AES/CBC/PKCS5Padding.
        this.transformation = String.join("/", ALGORITHM, "CBC", padding);
        // SecretKeySpec does not check the key length here; a length AES rejects surfaces later as
        // InvalidKeyException from Cipher.init.
        this.key = new SecretKeySpec(keyData, ALGORITHM);
        // For CBC the IV must be 16 bytes, the AES block size, or Cipher.init fails with
        // InvalidAlgorithmParameterException.
        this.parameterSpec = new IvParameterSpec(iv);
    }

    /**
     * コンストラクタ
     *
     * @param context 実行コンテキストオブジェクト
     * @param keyData アルゴリズムに応じた長さの鍵データ
     * @param padding パディング
     * @param iv GCM用のNonceデータ
     * @param tagLength 暗号文に付加されるGCMのタグ長（ビット単位）
     */
    public FileCipher(Context context, String padding, byte[] keyData, byte[] iv, int tagLength) {
        this.context = context;
        // With padding NoPadding this yields AES/GCM/NoPadding.
        this.transformation = String.join("/", ALGORITHM, "GCM", padding);
        this.key = new SecretKeySpec(keyData, ALGORITHM);
        // tagLength is in bits, e.g. 128 for a 16-byte tag; note the nonce is the second
        // constructor argument of GCMParameterSpec.
        this.parameterSpec = new GCMParameterSpec(tagLength , iv);
    }

    /**
     * 暗号化コンテナの取得（AES, CBC）
     *
     * @param context コンテキスト渡して下さい
     * @param padding パディング渡して下さい
     * @param keyData 鍵データ渡して下さい
     * @param iv 初期ベクター渡して下さい
     * @return AES,CBCの暗号化コンテナ
     */
    public static FileCipher createCbc(Context context, String padding, byte[] keyData, byte[] iv) {
        // Factory form of the CBC constructor, taking the same arguments in the same order.
        return new FileCipher(context, padding, keyData, iv);
    }

    /**
     * 暗号化コンテナの取得（AES, GCM）
     *
     * @param context コンテキスト渡して下さい
     * @param padding パディング渡して下さい
     * @param keyData 鍵データ渡して下さい
     * @param iv 初期ベクター渡して下さい
     * @param tagLength タグの長さ（ビット数）
     * @return AES,GCMの暗号化コンテナ
     */
    public static FileCipher createGcm(Context context,
                                       String padding,
                                       byte[] keyData,
                                       byte[] iv,
                                       int tagLength) {
        // Factory form of the GCM constructor; tagLength is given in bits.
        return new FileCipher(context, padding, keyData, iv, tagLength);
    }

    /**
     * ファイル復号化
     * <p>
     * 内部ストレージの暗号化されているファイルを暗号化前の内容で内部ストレージへ保存する。
     * </p>
     *
     * @param inputFile 暗号化されたファイル名
     * @param outputFile 復号化するファイル名
     * @throws IOException ファイルが存在しない場合等
     */
    public void decryptFile(String inputFile, String outputFile)
            throws NoSuchPaddingException,
                   NoSuchAlgorithmException,
                   InvalidAlgorithmParameterException,
                   InvalidKeyException,
                   IOException {
        // Both streams belong to the outer try, so they are closed even if cipher setup throws;
        // openFileOutput in MODE_PRIVATE replaces any existing outputFile before decryption
        // starts.
        try (FileInputStream fis = context.openFileInput(inputFile);
             FileOutputStream fos = context.openFileOutput(outputFile, Context.MODE_PRIVATE)) {
            // A new Cipher is made per call, because a Cipher carries state between init and its
            // final block.
            Cipher cipher = Cipher.getInstance(transformation);
            cipher.init(Cipher.DECRYPT_MODE, key, parameterSpec);
            // The final block (padding removal in CBC, tag check in GCM) is only processed when
            // this stream closes, and the nested try closes it before fos.
            try (CipherOutputStream cos = new CipherOutputStream(fos, cipher)) {
                byte[] b = new byte[BUFFER_SIZE];
                int n;
                // read returns -1 at end of file, which ends the loop.
                while ((n = fis.read(b)) >= 0) {
                    cos.write(b, 0, n);
                }
                // flush does not emit the final block; that happens only when cos closes at the
                // end of this try.
                cos.flush();
            }
        }
    }

    /**
     * リソースの復号化
     * <p>
     * リソースファイルを暗号化前の内容で取得する。
     * </p>
     *
     * @param resId 対象リソースID
     * @return 復号化されたByteArrayInputStream
     * @throws IOException ファイルが存在しない場合等
     */
    public InputStream decryptResource(int resId)
            throws NoSuchPaddingException,
                   NoSuchAlgorithmException,
                   InvalidAlgorithmParameterException,
                   InvalidKeyException,
                   IOException {
        // The resource stream stays open until the decrypted bytes have been fully read, then the
        // outer try closes it.
        try (InputStream rawInputStream = context.getResources().openRawResource(resId)) {
            Cipher cipher = Cipher.getInstance(transformation);
            cipher.init(Cipher.DECRYPT_MODE, key, parameterSpec);
            // Bytes are decrypted as they are pulled through the CipherInputStream, and the final
            // block is produced when the resource stream ends.
            try (CipherInputStream cis = new CipherInputStream(rawInputStream, cipher);
                 ByteArrayOutputStream bos = new ByteArrayOutputStream()) {
                byte[] b = new byte[BUFFER_SIZE];
                int n;
                // The whole plaintext is collected in memory, so the resource size bounds memory
                // use.
                while ((n = cis.read(b)) >= 0) {
                    bos.write(b, 0, n);
                }
                // Returns an independent in-memory stream, so the caller can read it after the
                // resource stream here has been closed.
                return new ByteArrayInputStream(bos.toByteArray());
            }
        }
    }

    /**
     * リソース暗号化
     * <p>
     * リソースファイルを暗号化して内部ストレージへ保存する。
     * </p>
     *
     * @param resId 対象リソースID
     * @param outputFile 保存先ファイル名
     * @throws IOException ファイルが存在しない場合等
     */
    public void encryptResource(int resId, String outputFile)
            throws NoSuchPaddingException,
                   NoSuchAlgorithmException,
                   InvalidAlgorithmParameterException,
                   InvalidKeyException,
                   IOException {
        // Reads the plaintext resource and encrypts it on read, the reverse of decryptResource.
        try (InputStream rawInputStream = context.getResources().openRawResource(resId)) {
            Cipher cipher = Cipher.getInstance(transformation);
            cipher.init(Cipher.ENCRYPT_MODE, key, parameterSpec);
            // The output file is opened alongside the cipher stream, and the two are closed in
            // reverse order, fos first, then cis.
            try (CipherInputStream cis = new CipherInputStream(rawInputStream, cipher);
                 FileOutputStream fos = context.openFileOutput(outputFile, Context.MODE_PRIVATE)) {
                byte[] b = new byte[BUFFER_SIZE];
                int n;
                // With CBC and padding the output is the input rounded up to a multiple of 16
                // bytes, with a full extra block when the input is already a multiple (e.g. 20
                // bytes become 32); with GCM it is the input length plus tagLength/8 bytes.
                while ((n = cis.read(b)) >= 0) {
                    fos.write(b, 0, n);
                }
            }
        }
    }
}
