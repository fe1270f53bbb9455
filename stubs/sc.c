/*
 * Stand-in for the device's screen-recording server "sc" (packed as raw resource "s"), for a
 * desktop host: it speaks the server's line protocol on loopback ports 19801-19820 but captures
 * no screen. "startrec"/"stoprec" create and close the recording file (the audio packets go into
 * it), "takess" writes a small solid image, "st" reports the time recorded at the fps set.
 * It ends on "quit" and once the process whose pid is its first argument has ended.
 */
#include <stdio.h>
#include <arpa/inet.h>
#include <errno.h>
#include <jpeglib.h>
#include <netinet/in.h>
#include <png.h>
#include <poll.h>
#include <signal.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <sys/time.h>
#include <unistd.h>
#include "sc_version.h"

#define MAX_CLIENTS 8
#define MAX_KEYS 32
#define AUDIO_PACKET (6 + 2 * 7 * 1024 + 2) /* "adata ", payload, trailing char */
#define BUF_SIZE (4 * AUDIO_PACKET)
#define IMG_W 64
#define IMG_H 64

static char keys[MAX_KEYS][32], values[MAX_KEYS][512];
static int key_count;
static FILE *recording;
static double rec_start;

struct client { int fd; size_t len; unsigned char buf[BUF_SIZE]; };
static struct client clients[MAX_CLIENTS];

static double now(void) {
    struct timeval tv;
    gettimeofday(&tv, NULL);
    return tv.tv_sec + tv.tv_usec / 1e6;
}

static const char *get(const char *key, const char *fallback) {
    for (int i = 0; i < key_count; i++)
        if (strcmp(keys[i], key) == 0) return values[i];
    return fallback;
}

static void set(const char *key, const char *value) {
    int i = 0;
    while (i < key_count && strcmp(keys[i], key) != 0) i++;
    if (i == MAX_KEYS) return;
    if (i == key_count) key_count++;
    snprintf(keys[i], sizeof keys[i], "%s", key);
    snprintf(values[i], sizeof values[i], "%s", value);
}

static void reply(int fd, const char *line) {
    char out[1100];
    int n = snprintf(out, sizeof out, "%s\n", line);
    if (write(fd, out, n) < 0) perror("write");
}

static int ends_with(const char *s, const char *end) {
    size_t a = strlen(s), b = strlen(end);
    return a >= b && strcmp(s + a - b, end) == 0;
}

/* A solid image in the format that the path's extension names (.png, .jpg, else .bmp) */
static int write_image(const char *path) {
    unsigned char row[IMG_W * 3];
    FILE *f = fopen(path, "wb");
    if (f == NULL) return -1;
    for (int x = 0; x < IMG_W; x++) { row[3 * x] = 0x30; row[3 * x + 1] = 0x60; row[3 * x + 2] = 0xC0; }
    if (ends_with(path, ".png")) {
        png_structp png = png_create_write_struct(PNG_LIBPNG_VER_STRING, NULL, NULL, NULL);
        png_infop info = png_create_info_struct(png);
        png_init_io(png, f);
        png_set_IHDR(png, info, IMG_W, IMG_H, 8, PNG_COLOR_TYPE_RGB, PNG_INTERLACE_NONE,
                PNG_COMPRESSION_TYPE_DEFAULT, PNG_FILTER_TYPE_DEFAULT);
        png_write_info(png, info);
        for (int y = 0; y < IMG_H; y++) png_write_row(png, row);
        png_write_end(png, NULL);
        png_destroy_write_struct(&png, &info);
    } else if (ends_with(path, ".jpg")) {
        struct jpeg_compress_struct c;
        struct jpeg_error_mgr err;
        JSAMPROW rows[1] = { row };
        c.err = jpeg_std_error(&err);
        jpeg_create_compress(&c);
        jpeg_stdio_dest(&c, f);
        c.image_width = IMG_W; c.image_height = IMG_H; c.input_components = 3; c.in_color_space = JCS_RGB;
        jpeg_set_defaults(&c);
        jpeg_start_compress(&c, TRUE);
        while (c.next_scanline < IMG_H) jpeg_write_scanlines(&c, rows, 1);
        jpeg_finish_compress(&c);
        jpeg_destroy_compress(&c);
    } else {
        unsigned char h[54] = { 'B', 'M' };
        unsigned int size = 54 + IMG_W * IMG_H * 3;
        unsigned int fields[] = { size, 0, 54, 40, IMG_W, IMG_H, 1 | (24 << 16), 0, IMG_W * IMG_H * 3 };
        for (int i = 0; i < 9; i++)
            for (int b = 0; b < 4; b++) h[2 + 4 * i + b] = (fields[i] >> (8 * b)) & 0xFF;
        fwrite(h, 1, sizeof h, f);
        for (int x = 0; x < IMG_W; x++) { row[3 * x] = 0xC0; row[3 * x + 2] = 0x30; } /* BGR order */
        for (int y = 0; y < IMG_H; y++) fwrite(row, 1, sizeof row, f);
    }
    return fclose(f);
}

static void command(int fd, char *line) {
    char out[1100];
    if (strcmp(line, "id") == 0) {
        reply(fd, "Screencast Free " SC_VERSION);
    } else if (strcmp(line, "isrec") == 0) {
        reply(fd, recording != NULL ? "yes" : "no");
    } else if (strcmp(line, "startrec") == 0) {
        if (recording == NULL && (recording = fopen(get("file", ""), "wb")) != NULL) rec_start = now();
        reply(fd, recording != NULL ? "OK" : "ERR cannot open file");
    } else if (strcmp(line, "stoprec") == 0) {
        if (recording != NULL) fclose(recording);
        recording = NULL;
        reply(fd, "OK");
    } else if (strcmp(line, "takess") == 0) {
        reply(fd, write_image(get("ss", "")) == 0 ? "OK" : "ERR cannot write image");
    } else if (strcmp(line, "st") == 0) {
        double length = recording != NULL ? now() - rec_start : 0;
        double fps = atof(get("fps", "21"));
        snprintf(out, sizeof out, "Recording Length: %.1f sec", length); reply(fd, out);
        snprintf(out, sizeof out, "Memory Used: %d KB", (int) (sizeof clients / 1024)); reply(fd, out);
        snprintf(out, sizeof out, "Total Frames: (%d)", (int) (length * fps)); reply(fd, out);
        snprintf(out, sizeof out, "Frames/sec = %.2f fps", length > 0 ? fps : 0.0); reply(fd, out);
    } else if (strcmp(line, "quit") == 0) {
        if (recording != NULL) fclose(recording);
        exit(0);
    } else {
        /* "s<key> <value>" and "g<key>", joined by ':' */
        for (char *part = strtok(line, ":"); part != NULL; part = strtok(NULL, ":")) {
            char *space = strchr(part, ' ');
            if (part[0] == 's' && space != NULL) {
                *space = '\0';
                set(part + 1, space + 1);
                reply(fd, "OK");
            } else if (part[0] == 'g' && space == NULL) {
                snprintf(out, sizeof out, "%s = %s", part + 1, get(part + 1, ""));
                reply(fd, out);
            } else {
                snprintf(out, sizeof out, "ERR unknown command '%s'", part);
                reply(fd, out);
            }
        }
    }
}

/* Handles every whole command or audio packet in the client's buffer */
static void consume(struct client *c) {
    size_t used = 0;
    while (used < c->len) {
        unsigned char *p = c->buf + used;
        size_t left = c->len - used;
        if (memcmp(p, "adata ", left < 6 ? left : 6) == 0) {
            if (left < AUDIO_PACKET) break;
            if (recording != NULL) fwrite(p + 6, 1, AUDIO_PACKET - 8, recording);
            used += AUDIO_PACKET;
        } else {
            unsigned char *nl = memchr(p, '\n', left);
            if (nl == NULL) break;
            *nl = '\0';
            if (nl > p && nl[-1] == '\r') nl[-1] = '\0';
            used += nl - p + 1;
            command(c->fd, (char *) p);
        }
    }
    memmove(c->buf, c->buf + used, c->len - used);
    c->len -= used;
    if (c->len == BUF_SIZE) c->len = 0; /* a line longer than the buffer is dropped */
}

int main(int argc, char **argv) {
    pid_t owner = argc > 1 ? atoi(argv[1]) : 0;
    int server = socket(AF_INET, SOCK_STREAM, 0), one = 1, port;
    struct sockaddr_in addr;
    signal(SIGPIPE, SIG_IGN);
    setsockopt(server, SOL_SOCKET, SO_REUSEADDR, &one, sizeof one);
    memset(&addr, 0, sizeof addr);
    addr.sin_family = AF_INET;
    addr.sin_addr.s_addr = htonl(INADDR_LOOPBACK);
    for (port = 19801; port <= 19820; port++) {
        addr.sin_port = htons(port);
        if (bind(server, (struct sockaddr *) &addr, sizeof addr) == 0) break;
    }
    if (port > 19820 || listen(server, 4) != 0) return 1;
    for (int i = 0; i < MAX_CLIENTS; i++) clients[i].fd = -1;
    for (;;) {
        struct pollfd fds[MAX_CLIENTS + 1];
        if (owner > 0 && kill(owner, 0) != 0 && errno == ESRCH) break;
        fds[0].fd = server; fds[0].events = POLLIN;
        for (int i = 0; i < MAX_CLIENTS; i++) { fds[i + 1].fd = clients[i].fd; fds[i + 1].events = POLLIN; }
        if (poll(fds, MAX_CLIENTS + 1, 200) <= 0) continue;
        if (fds[0].revents & POLLIN) {
            int fd = accept(server, NULL, NULL), i = 0;
            while (i < MAX_CLIENTS && clients[i].fd >= 0) i++;
            if (i == MAX_CLIENTS) close(fd);
            else { clients[i].fd = fd; clients[i].len = 0; }
        }
        for (int i = 0; i < MAX_CLIENTS; i++) {
            struct client *c = &clients[i];
            ssize_t n;
            if (c->fd < 0 || !(fds[i + 1].revents & (POLLIN | POLLHUP | POLLERR))) continue;
            n = read(c->fd, c->buf + c->len, BUF_SIZE - c->len);
            if (n <= 0) { close(c->fd); c->fd = -1; continue; }
            c->len += n;
            consume(c);
        }
    }
    if (recording != NULL) fclose(recording);
    return 0;
}
