/*
 * Stand-in for the device's native library util_scfree (the natives of Exec), so that RecService
 * runs on a desktop host: it finds and starts the recording server stand-in (sc.c).
 * getString is never called and is not written.
 */
#include <jni.h>
#include <dirent.h>
#include <fcntl.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <sys/wait.h>
#include <unistd.h>
#include "sc_version.h"

/* pid of a live (not zombie) process named "sc", else 0 */
JNIEXPORT jint JNICALL Java_com_ms_screencastfree_Exec_findNative(JNIEnv *env, jclass cls) {
    DIR *proc = opendir("/proc");
    struct dirent *e;
    int found = 0;
    if (proc == NULL) return 0;
    while (found == 0 && (e = readdir(proc)) != NULL) {
        char path[300], line[512];
        int pid = atoi(e->d_name);
        FILE *f;
        if (pid <= 0) continue;
        snprintf(path, sizeof path, "/proc/%d/stat", pid);
        if ((f = fopen(path, "r")) == NULL) continue;
        if (fgets(line, sizeof line, f) != NULL) {
            /* "pid (comm) state ..." */
            char *l = strchr(line, '('), *r = strrchr(line, ')');
            if (l != NULL && r == l + 3 && strncmp(l + 1, "sc", 2) == 0 && r[1] == ' '
                    && r[2] != 'Z' && r[2] != 'X')
                found = pid;
        }
        fclose(f);
    }
    closedir(proc);
    return found;
}

static int copy_file(const char *from, const char *to) {
    char buf[8192];
    size_t n;
    FILE *in = fopen(from, "rb"), *out;
    if (in == NULL) return -1;
    out = fopen(to, "wb");
    if (out == NULL) { fclose(in); return -1; }
    while ((n = fread(buf, 1, sizeof buf, in)) > 0) fwrite(buf, 1, n, out);
    fclose(in);
    return fclose(out);
}

/* Starts <filesDir>/temp as <filesDir>/sc, detached and watching this process; 0 when it runs */
JNIEXPORT jint JNICALL Java_com_ms_screencastfree_Exec_getCleanOffsetJNI(JNIEnv *env, jclass cls,
        jobject service, jint width, jint height, jstring filesDir, jstring sourceDir) {
    const char *dir = (*env)->GetStringUTFChars(env, filesDir, NULL);
    char temp[4096], sc[4096], owner[16];
    pid_t child;
    int status = 0;
    snprintf(temp, sizeof temp, "%s/temp", dir);
    snprintf(sc, sizeof sc, "%s/sc", dir);
    (*env)->ReleaseStringUTFChars(env, filesDir, dir);
    snprintf(owner, sizeof owner, "%d", (int) getpid());
    if (copy_file(temp, sc) != 0 || chmod(sc, 0755) != 0) return 1;
    /* Double fork: the server is reparented at once, so it never stays a zombie of this process */
    child = fork();
    if (child < 0) return 2;
    if (child == 0) {
        int fd;
        setsid();
        if (fork() == 0) {
            fd = open("/dev/null", O_RDWR);
            dup2(fd, 0); dup2(fd, 1); dup2(fd, 2);
            for (fd = 3; fd < 1024; fd++) close(fd);
            execl(sc, "sc", owner, (char *) NULL);
        }
        _exit(0);
    }
    waitpid(child, &status, 0);
    for (int tries = 0; tries < 50; tries++) {
        if (Java_com_ms_screencastfree_Exec_findNative(env, cls) != 0) return 0;
        usleep(10000);
    }
    return 3;
}

JNIEXPORT jint JNICALL Java_com_ms_screencastfree_Exec_hasNeon(JNIEnv *env, jclass cls) {
    return 1;
}

JNIEXPORT jstring JNICALL Java_com_ms_screencastfree_Exec_getServerVer(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, SC_VERSION);
}
