/*
 * Stand-in for the native virus engine behind com.jallaren.antivirus.scan.ScanFunc: a plain
 * signature engine with the five natives that Scanner calls.
 *
 * Database format (its own, plain text), one signature per line:
 *     VirusName<TAB>VirusClass<TAB>NickName<TAB>hex bytes
 * Empty lines and lines starting with '#' are ignored. A file is infected when it contains the
 * bytes of a signature; the first signature found is reported.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define MAX_FIELD 128
#define MAX_PATH_LEN 4096

typedef struct {
    char name[MAX_FIELD];
    char klass[MAX_FIELD];
    char nick[MAX_FIELD];
    unsigned char *bytes;
    size_t length;
} Signature;

static Signature *signatures = NULL;
static size_t signatureCount = 0;
static size_t longestSignature = 0;
/* The first database file loaded; updates are appended to it so that a reload keeps them. */
static char mainDb[MAX_PATH_LEN] = "";

static void clearSignatures(void) {
    for (size_t i = 0; i < signatureCount; i++) {
        free(signatures[i].bytes);
    }
    free(signatures);
    signatures = NULL;
    signatureCount = 0;
    longestSignature = 0;
}

static int hexValue(char c) {
    if (c >= '0' && c <= '9') return c - '0';
    if (c >= 'a' && c <= 'f') return c - 'a' + 10;
    if (c >= 'A' && c <= 'F') return c - 'A' + 10;
    return -1;
}

static void copyField(char *target, const char *source) {
    strncpy(target, source, MAX_FIELD - 1);
    target[MAX_FIELD - 1] = '\0';
}

/* Adds the signature on one line; returns 1 when the line held one. */
static int addSignature(char *line) {
    char *fields[4];
    char *cursor = line;
    for (int i = 0; i < 4; i++) {
        fields[i] = cursor;
        if (i < 3) {
            cursor = strchr(cursor, '\t');
            if (cursor == NULL) return 0;
            *cursor++ = '\0';
        }
    }
    fields[3][strcspn(fields[3], "\r\n")] = '\0';
    size_t hexLength = strlen(fields[3]);
    if (fields[0][0] == '\0' || hexLength == 0 || hexLength % 2 != 0) return 0;
    unsigned char *bytes = malloc(hexLength / 2);
    for (size_t i = 0; i < hexLength / 2; i++) {
        int high = hexValue(fields[3][2 * i]);
        int low = hexValue(fields[3][2 * i + 1]);
        if (high < 0 || low < 0) {
            free(bytes);
            return 0;
        }
        bytes[i] = (unsigned char) (high * 16 + low);
    }
    signatures = realloc(signatures, (signatureCount + 1) * sizeof(Signature));
    Signature *s = &signatures[signatureCount++];
    copyField(s->name, fields[0]);
    copyField(s->klass, fields[1]);
    copyField(s->nick, fields[2]);
    s->bytes = bytes;
    s->length = hexLength / 2;
    if (s->length > longestSignature) longestSignature = s->length;
    return 1;
}

/* Reads the signatures of one database file; returns how many, or -1 when it cannot be read. */
static int loadFile(const char *path) {
    FILE *file = fopen(path, "r");
    if (file == NULL) return -1;
    char line[8192];
    int count = 0;
    while (fgets(line, sizeof line, file) != NULL) {
        if (line[0] == '#' || line[0] == '\n' || line[0] == '\r') continue;
        count += addSignature(line);
    }
    fclose(file);
    return count;
}

/* Loads every file of a '*'-separated list of paths; missing files are skipped. */
static void loadPathList(const char *list) {
    char path[MAX_PATH_LEN];
    const char *start = list;
    while (*start != '\0') {
        const char *end = strchr(start, '*');
        size_t length = end != NULL ? (size_t) (end - start) : strlen(start);
        if (length > 0 && length < MAX_PATH_LEN) {
            memcpy(path, start, length);
            path[length] = '\0';
            if (loadFile(path) >= 0 && mainDb[0] == '\0') {
                strcpy(mainDb, path);
            }
        }
        if (end == NULL) break;
        start = end + 1;
    }
}

/* The first signature whose bytes the file holds, NULL for a clean file; *err is set when the
 * file cannot be read. */
static const Signature *findSignature(const char *path, int *err) {
    FILE *file = fopen(path, "rb");
    if (file == NULL) {
        *err = 1;
        return NULL;
    }
    size_t keep = longestSignature > 0 ? longestSignature - 1 : 0;
    size_t chunk = 65536;
    unsigned char *buffer = malloc(chunk + keep);
    size_t filled = 0;
    const Signature *found = NULL;
    size_t read;
    while (found == NULL && (read = fread(buffer + filled, 1, chunk, file)) > 0) {
        filled += read;
        for (size_t i = 0; i < signatureCount && found == NULL; i++) {
            const Signature *s = &signatures[i];
            for (size_t at = 0; at + s->length <= filled; at++) {
                if (memcmp(buffer + at, s->bytes, s->length) == 0) {
                    found = s;
                    break;
                }
            }
        }
        /* Keep the tail so that a signature across two chunks is still seen. */
        size_t tail = filled < keep ? filled : keep;
        memmove(buffer, buffer + filled - tail, tail);
        filled = tail;
    }
    if (ferror(file)) *err = 1;
    free(buffer);
    fclose(file);
    return found;
}

static void appendJsonString(char *out, size_t size, const char *key, const char *value, int last) {
    size_t used = strlen(out);
    snprintf(out + used, size - used, "\"%s\":\"", key);
    used = strlen(out);
    for (const char *c = value; *c != '\0' && used + 3 < size; c++) {
        if (*c == '"' || *c == '\\') out[used++] = '\\';
        out[used++] = *c;
    }
    out[used] = '\0';
    snprintf(out + used, size - used, "\"%s", last ? "}" : ",");
}

JNIEXPORT jint JNICALL Java_com_jallaren_antivirus_scan_ScanFunc_avEngineLoad(JNIEnv *env, jobject self,
        jstring dbPaths, jstring androidDbPaths, jstring tempDir, jstring extList, jint memory) {
    clearSignatures();
    mainDb[0] = '\0';
    jstring lists[2] = { dbPaths, androidDbPaths };
    for (int i = 0; i < 2; i++) {
        if (lists[i] == NULL) continue;
        const char *list = (*env)->GetStringUTFChars(env, lists[i], NULL);
        loadPathList(list);
        (*env)->ReleaseStringUTFChars(env, lists[i], list);
    }
    return 0;
}

JNIEXPORT jint JNICALL Java_com_jallaren_antivirus_scan_ScanFunc_avEngineSetTempDirInfo(JNIEnv *env, jobject self,
        jint maxAllow, jint flag) {
    return 0;
}

JNIEXPORT jstring JNICALL Java_com_jallaren_antivirus_scan_ScanFunc_avEngineCheckFile(JNIEnv *env, jobject self,
        jstring fileName, jstring dbPath, jstring tempPath, jint param) {
    const char *path = (*env)->GetStringUTFChars(env, fileName, NULL);
    int err = 0;
    const Signature *s = findSignature(path, &err);
    (*env)->ReleaseStringUTFChars(env, fileName, path);
    char json[1024];
    snprintf(json, sizeof json, "{\"err\":%d,\"IsVirus\":%s,\"ripper\":0,\"WhiteList\":0,\"CertHash\":\"\",",
            err, s != NULL ? "true" : "false");
    appendJsonString(json, sizeof json, "VirusName", s != NULL ? s->name : "", 0);
    appendJsonString(json, sizeof json, "VirusClass", s != NULL ? s->klass : "", 0);
    appendJsonString(json, sizeof json, "NickName", s != NULL ? s->nick : "", 1);
    return (*env)->NewStringUTF(env, json);
}

/* Adds the signatures of an update file and appends them to the main database, so that the
 * engine keeps them when it is loaded again. Returns 0 on success. */
JNIEXPORT jint JNICALL Java_com_jallaren_antivirus_scan_ScanFunc_avEngineUpdateDB(JNIEnv *env, jobject self,
        jstring updatePath) {
    const char *path = (*env)->GetStringUTFChars(env, updatePath, NULL);
    int result = -1;
    FILE *update = fopen(path, "r");
    if (update != NULL) {
        FILE *db = mainDb[0] != '\0' ? fopen(mainDb, "a") : NULL;
        char line[8192];
        char copy[8192];
        int added = 0;
        while (fgets(line, sizeof line, update) != NULL) {
            if (line[0] == '#') continue;
            strcpy(copy, line);
            if (addSignature(copy)) {
                added++;
                if (db != NULL) {
                    fputs(line, db);
                    if (line[strlen(line) - 1] != '\n') fputc('\n', db);
                }
            }
        }
        if (db != NULL) fclose(db);
        fclose(update);
        result = added > 0 && db != NULL ? 0 : -1;
    }
    (*env)->ReleaseStringUTFChars(env, updatePath, path);
    return result;
}

JNIEXPORT jint JNICALL Java_com_jallaren_antivirus_scan_ScanFunc_avEngineEnd(JNIEnv *env, jobject self, jint code) {
    clearSignatures();
    return 0;
}
