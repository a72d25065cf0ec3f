package com.draratro.telepathy.remotefile;

import com.draratro.telepathy.common.core.TpType;

public interface TpRemoteFileType extends TpType {

    public final static int TPREMOTEFILE_MAXFILENAMESIZE = 260;


    // File access mode flags
    public static final int TPREMOTEFILE_OPEN_RDONLY = 1;
    /**
     * Open flags are distinct bits combined with |, for example WRONLY|CREATE|TRUNC = 2 + 16 + 256
     * = 274.
     */
    public static final int TPREMOTEFILE_OPEN_WRONLY = 2;
    public static final int TPREMOTEFILE_OPEN_RDWR = 4;
    
    public static final int TPREMOTEFILE_OPEN_CREATE = 16;
    public static final int TPREMOTEFILE_OPEN_EXCL = 32;
    
    public static final int TPREMOTEFILE_OPEN_TRUNC = 256;
    
    public static final int TPREMOTEFILE_OPEN_APPEND = 512;
    /**
     * As an int this is the sign bit, so the constant is negative. Widened to the long accessMode
     * it becomes 0xFFFFFFFF80000000.
     */
    public static final int TPREMOTEFILE_OPEN_USE_TEMPFILE = 0x80000000; /* Use a temp file while writing */
    
    /* Access functions flags */
    public static final int TPREMOTEFILE_ACCESS_READ_OK     = 1;  /* check for read permission */
    public static final int TPREMOTEFILE_ACCESS_WRITE_OK    = 2;  /* check for write permission */
    public static final int TPREMOTEFILE_ACCESS_EXEC_OK     = 4;  /* checks for execute/search permission */
    public static final int TPREMOTEFILE_ACCESS_FILE_OK     = 8;  /* checks for existence of the file */
    /**
     * Tested against a stat mode with a bitwise AND.
     */
    public static final int TPREMOTEFILE_S_IFDIR = 0x4000; /* bit flag indicating Directory     */
    
    /* READ/WRITE/EXEC at OWNER level */
    public static final int TPREMOTEFILE_S_IRWXU = 0x700;            /* RWX mask for owner */
    
    /**
     * Permission bits are written in hex, one digit per class, and each mask is the OR of its
     * three bits: 0x400 | 0x200 | 0x100 = 0x700.
     */
    public static final int TPREMOTEFILE_S_IRUSR = 0x400;
    public static final int TPREMOTEFILE_S_IWUSR = 0x200;
    public static final int TPREMOTEFILE_S_IXUSR = 0x100;
    
    /* READ/WRITE/EXEC at GROUP level */
    
    public static final int TPREMOTEFILE_S_IRWXG = 0x70;             /* RWX mask for group */
    
    /**
     * Combine across classes with |, for example owner read-write plus group read is 0x600 | 0x40
     * = 0x640.
     */
    public static final int TPREMOTEFILE_S_IRGRP = 0x40;
    public static final int TPREMOTEFILE_S_IWGRP = 0x20;
    public static final int TPREMOTEFILE_S_IXGRP = 0x10;
    
    /* READ/WRITE/EXEC at OTHER level */
    
    public static final int TPREMOTEFILE_S_IRWXO = 0x7;             /* RWX mask for other */
    
    /**
     * 0x4 | 0x2 | 0x1 = 0x7, the mask for other.
     */
    public static final int TPREMOTEFILE_S_IROTH = 0x4;
    public static final int TPREMOTEFILE_S_IWOTH = 0x2;
    public static final int TPREMOTEFILE_S_IXOTH = 0x1;
    
    
    /* Seek mode flags */
    public static final int TPREMOTEFILE_SEEK_SET = 1;	/* SEEK_SET */
    /**
     * Seek origins start at 1; pass one of them as seek's origin.
     */
    public static final int TPREMOTEFILE_SEEK_CUR = 2;	/* SEEK_CUR */
    public static final int TPREMOTEFILE_SEEK_END = 3;	/* SEEK_END */
    
    
    /* File access mode */
    public static final int TPREMOTEFILE_MODE_READ = 1;
    public static final int TPREMOTEFILE_MODE_WRITE = 2;
    
    /* Special Constants */
    public static final int TPREMOTEFILE_TIMEOUT_DEFAULT = -1;
    
    
    
    /*
     * ****************** Remote File Events Part ******************
     */
    public static final int TP_REMOTEFILE_EVENT_IN_PROGRESS = 0;
    
    
    
    
}
